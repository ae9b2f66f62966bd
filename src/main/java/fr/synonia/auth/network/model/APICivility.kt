/*
 * Maps numeric codes and localized labels to civility values; input that matches nothing gives
 * Undefined.
 */
package fr.synonia.auth.network.model

import android.content.Context
import fr.synonia.auth.R

enum class APICivility(val id: Int, val strId: Int){
    Undefined(0, R.string.nrjauth_civility_unknown),
    Man(1, R.string.nrjauth_civility_man),
    Woman(2, R.string.nrjauth_civility_woman);

    companion object {
        fun fromInt(id: Int) = values().firstOrNull { it.id == id } ?: Undefined
        /**
         * Compares against labels resolved in the context's current language, so a null label
         * yields Undefined.
         */
        fun fromString(context: Context, label: String?) = values().firstOrNull { context.getString(it.strId) == label } ?: Undefined
    }
}
