/*
 * Supplies the library's isolated Koin app to implementers, throwing NRJAuthException when none is
 * registered.
 */
package fr.synonia.auth.di

import fr.synonia.auth.api.NRJAuthException
import org.koin.core.Koin
import org.koin.core.KoinComponent

interface AuthKoinComponent : KoinComponent {
    override fun getKoin(): Koin = AuthKoinContext.koinApp?.koin
        ?: throw NRJAuthException("NRJAuth: call setup before any lib usage")
}
