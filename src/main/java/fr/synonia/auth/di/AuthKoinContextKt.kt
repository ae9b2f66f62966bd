@file:JvmName("AuthKoinContextKt")

package fr.synonia.auth.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication

internal fun registerKoinApp(context: Context) {
    // An isolated Koin application, not the global one. An existing app is replaced without being
    // closed.
    AuthKoinContext.koinApp = koinApplication {
        androidContext(context)
        modules(getAuthModules())
    }
}

internal fun closeKoinApp() {
    // Close before clearing so its instances are released. Calling this twice does nothing.
    AuthKoinContext.koinApp?.close()
    AuthKoinContext.koinApp = null
}
