package fr.synonia.nrj.models.events;

/** Posted when an adapter has finished filtering its list. */
public class FilterFinishedEvent {
}
