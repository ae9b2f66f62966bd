package fr.synonia.nrj.models.events;

/** Posted when the mixtapes list in BaseApplication is replaced. */
public class MixtapesEvent {
}
