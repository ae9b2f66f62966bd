package fr.synonia.auth.api

/**
 * Closed set of auth flow outcomes. Each one records whether it was triggered from the on-boarding
 * screen.
 */
sealed class NRJAuthEvent {
    /**
     * The user closed the flow.
     *
     * @param fromOnBoarding _true_ if the closing has been triggered from the on boarding screen
     */
    class OnClose(val fromOnBoarding: Boolean) : NRJAuthEvent()

    /**
     * The user signed up.
     *
     * @param fromOnBoarding _true_ if sign up has been triggered from the on boarding screen
     */
    class OnSignUp(val fromOnBoarding: Boolean) : NRJAuthEvent()

    /**
     * The user logged in.
     *
     * @param fromOnBoarding _true_ if the login has been triggered from the on boarding screen
     */
    class OnLogin(val fromOnBoarding: Boolean) : NRJAuthEvent()
}
