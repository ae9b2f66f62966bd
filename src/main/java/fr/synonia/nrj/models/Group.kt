/*
 * Named group holding a mutable list of tag strings.
 */
package fr.synonia.nrj.models

data class Group(var name: String, var tags: MutableList<String>) {
}
