/*
 * Message that pairs a nested Type value with a toDisplay flag.
 */
package fr.synonia.nrj.models.events

class TipsEvent(val type: Type, val toDisplay: Boolean) {
    enum class Type {
        WALL, FAVORITE, HD, MINIPLAYER, ALARM
    }
}
