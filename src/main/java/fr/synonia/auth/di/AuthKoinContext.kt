/*
 * Holds the library's own Koin application; null while none is registered.
 */
package fr.synonia.auth.di

import org.koin.core.KoinApplication

object AuthKoinContext {
    var koinApp: KoinApplication? = null
}
