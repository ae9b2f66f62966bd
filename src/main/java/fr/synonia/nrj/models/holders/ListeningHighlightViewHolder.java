/*
 * Empty class that declares no fields, constructors or methods of its own.
 */
package fr.synonia.nrj.models.holders;

public class ListeningHighlightViewHolder {
}
