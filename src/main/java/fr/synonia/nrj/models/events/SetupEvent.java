package fr.synonia.nrj.models.events;

/** Posted once the setup and web radios are stored in BaseApplication. */
public class SetupEvent {
}
