package fr.synonia.nrj.models.events;

/** Asks for the menu items to be refreshed from the app infos. */
public class AppInfosEvent {
}
