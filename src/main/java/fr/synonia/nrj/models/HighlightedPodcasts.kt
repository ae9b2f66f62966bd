/*
 * Names an ArrayList of HighlightedPodcastsItem as its own type, adding no members.
 */
package fr.synonia.nrj.models

class HighlightedPodcasts : ArrayList<HighlightedPodcastsItem>()
