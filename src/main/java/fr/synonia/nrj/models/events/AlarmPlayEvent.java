package fr.synonia.nrj.models.events;

/** Posted when an alarm starts the AlarmActivity. */
public class AlarmPlayEvent {
}
