package fr.synonia.nrj.models.events;

/** Posted once the alarms have been rescheduled. */
public class AlarmChangedEvent {
}
