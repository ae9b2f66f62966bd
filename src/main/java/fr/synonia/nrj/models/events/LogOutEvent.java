/*
 * Field-less event whose arrival is the only information it gives.
 */
package fr.synonia.nrj.models.events;

public class LogOutEvent {
}
