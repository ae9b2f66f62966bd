package io.didomi.sdk.ui

import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Tracks whether the notice and preferences have been created, through two flows. Implementations
 * create the actual UI and must call super so the flags stay in step.
 */
internal interface UIProvider {

    /**
     * Used whether the notice has started to be created
     */
    val isNoticeDisplayed: MutableStateFlow<Boolean>

    /**
     * Used whether the preferences has started to be created
     */
    val isPreferencesDisplayed: MutableStateFlow<Boolean>

    /**
     * Create the notice on the UI
     * <p>
     * Also sets isNoticeDisplayed to true
     *
     * @param activity activity creating the notice
     */
    @CallSuper
    fun createNotice(activity: FragmentActivity) {
        // Overrides must call super, or hasNotice() and collectors of getNoticeState() keep seeing
        // false after the notice is shown.
        isNoticeDisplayed.value = true
    }

    /**
     * Create the preferences on the UI
     *
     * @param shouldOpenVendors indicate whether the vendors need to be opened first
     */
    @CallSuper
    fun createPreferences(activity: FragmentActivity, shouldOpenVendors: Boolean) {
        isPreferencesDisplayed.value = true
    }

    /**
     * Get the state of the notice
     */
    fun getNoticeState(): StateFlow<Boolean> {
        // Exposes the mutable flow as a read-only StateFlow, so collectors see every create and
        // remove but cannot set the value.
        return isNoticeDisplayed
    }

    /**
     * Get the state of the preferences
     */
    fun getPreferencesState(): StateFlow<Boolean> {
        return isPreferencesDisplayed
    }

    /**
     * Is the notice currently displayed ?
     */
    fun hasNotice(): Boolean {
        return isNoticeDisplayed.value
    }

    /**
     * Preferences were created ?
     */
    fun hasPreferences(): Boolean {
        return isPreferencesDisplayed.value
    }

    /**
     * Remove the notice from the UI
     */
    fun removeNotice() {
        // Only resets the flag and does not touch any UI. A later createNotice() can then show the
        // notice again.
        isNoticeDisplayed.value = false
    }

    /**
     * Remove the preferences from the UI
     */
    fun removePreferences() {
        isPreferencesDisplayed.value = false
    }
}
