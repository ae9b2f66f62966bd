@file:JvmName("AuthKoinContextKt")

package fr.synonia.auth.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication

internal fun registerKoinApp(context: Context) {
    // An isolated Koin application, not the global one. An existing app is replaced without being
    // closed; its modules are unloaded first, as a module is loaded in one app at a time.
    AuthKoinContext.koinApp?.unloadModules(getAuthModules())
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
