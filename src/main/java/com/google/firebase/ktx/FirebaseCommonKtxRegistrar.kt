/*
 * Registers one Firebase component reporting a library name and version string, returned as a
 * single-item list from getComponents.
 */
package com.google.firebase.ktx

import androidx.annotation.Keep
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent

@Keep
class FirebaseCommonKtxRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> {
        return listOf(
            LibraryVersionComponent.create("fire-core-ktx", "19.3.1")
        )
    }
}
