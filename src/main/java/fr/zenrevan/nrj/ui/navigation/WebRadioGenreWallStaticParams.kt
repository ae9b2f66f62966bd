/*
 * Holds a WebRadioGenre list and forwards title and crossAxisCount unchanged to c0_2.
 */
package fr.zenrevan.nrj.ui.navigation

import fr.zenrevan.nrjnetwork.model.WebRadioGenre

import yw.c0_2

class WebRadioGenreWallStaticParams(
    title : String,
    val list : List<WebRadioGenre>,
    crossAxisCount: Int
) : c0_2(title, crossAxisCount) {
    /**
     * The tag stays constant, whatever the list holds.
     */
    override fun getBaseType() = "WebRadioGenre"
}
