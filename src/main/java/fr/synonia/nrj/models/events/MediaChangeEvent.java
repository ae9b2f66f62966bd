package fr.synonia.nrj.models.events;

/** Posted when the player's current media changes. */
public class MediaChangeEvent {
}
