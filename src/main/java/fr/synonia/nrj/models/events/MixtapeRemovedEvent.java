package fr.synonia.nrj.models.events;

/** Posted after a saved mixtape has been removed. */
public class MixtapeRemovedEvent {
}
