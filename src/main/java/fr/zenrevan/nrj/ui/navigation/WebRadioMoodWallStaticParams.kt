/*
 * Holds a WebRadioMood list and forwards title and crossAxisCount unchanged to c0_2.
 */
package fr.zenrevan.nrj.ui.navigation

import fr.zenrevan.nrjnetwork.model.WebRadioMood

import yw.c0_2

class WebRadioMoodWallStaticParams(
    title : String,
    val list : List<WebRadioMood>,
    crossAxisCount: Int
) : c0_2(title, crossAxisCount) {
    /**
     * The tag stays constant, whatever the list holds.
     */
    override fun getBaseType() = "WebRadioMood"
}
