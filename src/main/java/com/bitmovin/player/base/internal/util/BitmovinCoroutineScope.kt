/*
 * Defines a coroutine scope that also carries a DispatcherProvider, so child scopes can reuse the
 * same dispatchers. The companion factory builds the root of such a scope tree.
 */
package com.bitmovin.player.base.internal.util

import com.bitmovin.player.base.scope.DispatcherProviderImpl
import com.bitmovin.player.base.scope.ScopeImpl
import com.bitmovin.player.base.internal.InternalPlayerApi
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

@InternalPlayerApi
interface BitmovinCoroutineScope : CoroutineScope {
    val dispatchers: DispatcherProvider
    override val coroutineContext: CoroutineContext

    @InternalPlayerApi
    companion object {
        /**
         * A root scope: ScopeImpl gets null where sub-scopes get a parent's Job, plus a fresh
         * DispatcherProviderImpl.
         */
        fun create(name: String = "root_scope_provider"): BitmovinCoroutineScope =
            ScopeImpl(name, null, DispatcherProviderImpl())
    }
}
