/*
 * Immutable value pairing a title and date text with a selection flag and week count.
 */
package fr.synonia.nrj.models

data class PodcastDate (val selected:Boolean,val title:String, val date:String,val weeksOld:Int)
