package fr.synonia.nrj.models.events

/**
 * Posted when the app's main colour changes; color is a colour int.
 */
class MainColorChangeEvent(val color: Int)
