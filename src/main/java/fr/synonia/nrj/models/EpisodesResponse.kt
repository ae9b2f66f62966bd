/*
 * Holds the podcast_per_days groups in a mutable ArrayList, plus a filter flag.
 */
package fr.synonia.nrj.models

import java.util.ArrayList

data class EpisodesResponse(val podcast_per_days: ArrayList<PodcastPerDay>, val filter: Boolean)
