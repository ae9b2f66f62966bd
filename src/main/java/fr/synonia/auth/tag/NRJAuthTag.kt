/*
 * Reports account-screen analytics through an AT Internet Tracker. Each tagClick method builds a
 * gesture from an action name and a chapter, sets level 2 to LEVEL2_ACCOUNT_ID and sends a touch.
 * Each tagVisit method builds a screen the same way, chains the optional screenCustomVars and
 * appTag through the NRJAuthTagger extensions, then sends a view. The two tagScreen methods go
 * through trackUserScreen instead, which attaches the user's profile fields and subscription
 * states as screen custom variables. The visitor identity is set in the constructor and changes
 * only when updateUserId is called again, so call it after login or logout.
 */
package fr.synonia.auth.tag

import com.atinternet.tracker.CustomVar.CustomVarType
import com.atinternet.tracker.Tracker
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.extention.sha256
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.utils.NRJAuthDateFormatter
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class NRJAuthTag(
    val tracker: Tracker,
    val isTablet: Boolean,
    val appTag: String?,
    val screenCustomVars: HashMap<String, Any>?
) {

    companion object {
        /**
         * Level 2 identifier set on every gesture and on every tagVisit screen here;
         * trackUserScreen does not set it.
         */
        const val LEVEL2_ACCOUNT_ID = 17
    }

    /**
     * Formats birthdays as a four-digit year, two-digit month and two-digit day with no
     * separators. One instance is reused by every trackUserScreen call.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    /**
     * Runs updateUserId at construction so that hits sent by a fresh instance already carry the
     * current identified-visitor state.
     */
    init {
        updateUserId()
    }

    /**
     * Sends one screen view named screenName. It carries user data in screen custom variable slots
     * 100, 200 and 300, plus one slot per subscription. Unlike the tagVisit methods, it adds no
     * level 2, custom objects or app variables.
     */
    private fun trackUserScreen(user: APIUser, screenName: String) {
        val screen = tracker.Screens().add(screenName)
        val vars = screen.CustomVars()
        val formatter = NRJAuthDateFormatter()

        // Civility goes into slot 100 through string interpolation, so whatever value it holds is
        // sent in its string form.
        vars.add(100, "${user.info.civility}", CustomVarType.Screen)

        // Slot 200 is filled only when wsDateToDate returns a date. A null result leaves the slot
        // out rather than sending an empty value.
        formatter.wsDateToDate(user.info.birthday)?.let {
            vars.add(200, dateFormat.format(it), CustomVarType.Screen)
        }

        vars.add(300, user.info.postalCode, CustomVarType.Screen)

        // Each subscription's id is used directly as the custom variable index, with value "1"
        // when subscribed and "2" otherwise. For example, an unsubscribed subscription with id 5
        // adds slot 5 = "2".
        user.userSubscriptions.forEach {
            if (it.subscribed) {
                vars.add(it.subscription.id, "1", CustomVarType.Screen)
            } else {
                vars.add(it.subscription.id, "2", CustomVarType.Screen)
            }
        }

        // Nothing is sent until sendView, so every variable must be added before this call.
        screen.sendView()
    }

    fun tagClickForgetPasswordSend() {
        tracker.Gestures()
            .add("envoyer", "oubli_mdp")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickLoginContinue() {
        tracker.Gestures()
            .add("continuer", "connexion")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickLoginCreate() {
        tracker.Gestures()
            .add("creer_nouveau_compte", "connexion")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickLoginFacebook() {
        tracker.Gestures()
            .add("connexion_avec_facebook", "connexion")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickLoginForgetPassword() {
        tracker.Gestures()
            .add("mdp_oublie", "connexion_email")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickLoginLogin() {
        tracker.Gestures()
            .add("se_connecter", "connexion_email")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickMergeCreate() {
        tracker.Gestures()
            .add("creer_nouveau_compte", "connexion_mail_existant")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickMergeForgotPassword() {
        tracker.Gestures()
            .add("mdp_oublie", "connexion_mail_existant")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickMergeMerge() {
        tracker.Gestures()
            .add("associer_compte", "connexion_mail_existant")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickModifyEmail() {
        tracker.Gestures()
            .add("envoyer", "modifier_mail")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickModifyInfo() {
        tracker.Gestures()
            .add("envoyer", "modifier_informations")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickModifyPassword() {
        tracker.Gestures()
            .add("envoyer", "modifier_mdp")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickProfileDelete() {
        tracker.Gestures()
            .add("supprimer_compte", "mon_compte")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    /**
     * Records the answer to the delete confirmation as action "oui" when deleted is true and "non"
     * otherwise, under chapter supprimer_compte.
     */
    fun tagClickProfileDeleteResult(deleted: Boolean) {
        tracker.Gestures()
            .add(if (deleted) "oui" else "non", "supprimer_compte")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickProfileDisconnect() {
        tracker.Gestures()
            .add("deconnexion", "mon_compte")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    /**
     * Follows the same answer pattern as tagClickProfileDeleteResult, under chapter deconnexion.
     */
    fun tagClickProfileDisconnectResult(disconnected: Boolean) {
        tracker.Gestures()
            .add(if (disconnected) "oui" else "non", "deconnexion")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickSignUpCGU() {
        tracker.Gestures()
            .add("cgu", "inscription")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickSignUpContinue() {
        tracker.Gestures()
            .add("continuer", "inscription")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    fun tagClickSignUpInfo() {
        tracker.Gestures()
            .add("inscription", "informations_personnnelles")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .sendTouch()
    }

    /**
     * Delegates to trackUserScreen, so the sent variables come from whatever user object the
     * caller passes.
     */
    fun tagScreenModifyInfo(user: APIUser) {
        trackUserScreen(user, "confirmation_modification_profil")
    }

    fun tagScreenSignUpInfo(user: APIUser) {
        trackUserScreen(user, "confirmation_inscription")
    }

    /**
     * Applies custom objects before app variables. Each extension returns the screen unchanged
     * when its argument is null, so the chain always reaches sendView.
     */
    fun tagVisitCheckEmail() {
        tracker.Screens()
            .add("log_compte")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitForgetPassword() {
        tracker.Screens()
            .add("oubli_mdp")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitLogin() {
        tracker.Screens()
            .add("connexion")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitMergeAccount() {
        tracker.Screens()
            .add("connexion_mail_existant")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitModifyInformation() {
        tracker.Screens()
            .add("modifier_mes_informations")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitModifyMail() {
        tracker.Screens()
            .add("modifier_mail")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitModifyPassword() {
        tracker.Screens()
            .add("modifier_mdp")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitProfile() {
        tracker.Screens()
            .add("mon_compte")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitSignUpCreation() {
        tracker.Screens()
            .add("inscription")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    fun tagVisitSignUpInformation() {
        tracker.Screens()
            .add("informations_personnnelles")
            .setLevel2(LEVEL2_ACCOUNT_ID)
            .addMobileAppCustomVars(screenCustomVars)
            .addAppScreenVars(appTag)
            .sendView()
    }

    /**
     * Sets the identified visitor to email.sha256() only when NRJAuth.userEmail is non-null and
     * NRJAuth.isLogged() is true. In every other case, including a stored email with no login, it
     * unsets the identifier.
     */
    fun updateUserId() {
        NRJAuth.userEmail?.let { email ->
            if (NRJAuth.isLogged()) {
                tracker.IdentifiedVisitor().set(email.sha256())
                // Returning here skips the unset below, which both the null-email path and the
                // logged-out path otherwise reach.
                return
            }
        }
        tracker.IdentifiedVisitor().unset()
    }
}
