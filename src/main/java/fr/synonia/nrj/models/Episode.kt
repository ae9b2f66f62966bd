/*
 * Immutable record of one podcast episode, tying its file and duration to the parent podcast and a
 * Dmp value.
 */
package fr.synonia.nrj.models

data class Episode(val duration: Long,
                   val file_podcast: String,
                   val integral: Boolean,
                   val podcast_id: Int,
                   val podcast_title: String,
                   val podcast_thumbnail: String,
                   val dmp: Dmp)
