package fr.synonia.nrj.models.events

/** Posted when the moods in BaseApplication are replaced. */
class MoodsEvent
