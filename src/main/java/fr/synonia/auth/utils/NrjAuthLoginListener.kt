package fr.synonia.auth.utils

/**
 * Callbacks for login and logout events
 */
interface NrjAuthLoginListener {
    /**
     * Neither callback carries user or session data. Only the event itself is signalled.
     */
    fun onLogIn()
    fun onLogOut()
}
