/*
 * Immutable record grouping an Episode list with a program id, titles, date strings and a file
 * flag.
 */
package fr.synonia.nrj.models

import java.util.ArrayList

data class PodcastPerDay(val podcast_list_file:ArrayList<Episode>, val program_date:String, val publication_date:String, val program_file:Boolean, val program_id:Int, val program_title:String, val title:String)
