/*
 * Registers one Firebase component that reports a library name and version string, returned as a
 * single-item list through the ComponentRegistrar contract.
 */
package com.google.firebase.crashlytics.ktx

import androidx.annotation.Keep
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent

@Keep
class FirebaseCrashlyticsKtxRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> {
        return listOf(
            LibraryVersionComponent.create("fire-cls-ktx", "17.2.2")
        )
    }
}
