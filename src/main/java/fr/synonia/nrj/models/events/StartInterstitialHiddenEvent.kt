/*
 * An empty Kotlin class: only its type carries any meaning.
 */
package fr.synonia.nrj.models.events

class StartInterstitialHiddenEvent
