/*
 * Chainable Screen extensions used by the tagVisit methods. Each returns the same Screen and does
 * nothing when its argument is null.
 */
package fr.synonia.auth.tag

import com.atinternet.tracker.CustomVar.CustomVarType
import com.atinternet.tracker.Screen
import java.util.HashMap

fun Screen.addAppScreenVars(appTag: String?): Screen {
    if (appTag == null) {
        return this
    }
    // Slot 1 gets appTag and slot 2 gets a fixed value.
    this.CustomVars()?.let {
        it.add(1, appTag, CustomVarType.App)
        it.add(2, "autre", CustomVarType.App)
    }
    return this
}

fun Screen.addMobileAppCustomVars(screenCustomVars: HashMap<String, Any>?): Screen {
    if (screenCustomVars == null) {
        return this
    }
    this.CustomObjects().add(screenCustomVars)
    return this
}
