/*
 * Bare event class with nothing to read beyond its type.
 */
package fr.synonia.nrj.models.events;

public class SignInButtonClickedEvent {
}
