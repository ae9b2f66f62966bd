/*
 * Immutable message that carries a single isFullCommand flag.
 */
package fr.synonia.nrj.models.events

class HomePagerEvent(val isFullCommand: Boolean)
