package fr.synonia.nrj.models.events;

/** Asks the player to fall back to the next stream URL of the current radio. */
public class PlayerFallBackEvent {
}
