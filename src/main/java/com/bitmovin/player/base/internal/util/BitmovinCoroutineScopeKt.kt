/*
 * Extension functions that derive child scopes from a BitmovinCoroutineScope. Each one hands
 * ScopeImpl the receiver's Job and its DispatcherProvider, so children share one dispatcher set.
 * The default, io and main variants also pin one dispatcher from that provider, while
 * createSubScope passes none.
 */
@file:JvmName("BitmovinCoroutineScopeKt")

package com.bitmovin.player.base.internal.util

import com.bitmovin.player.base.scope.ScopeImpl
import com.bitmovin.player.base.internal.InternalPlayerApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

@InternalPlayerApi
fun BitmovinCoroutineScope.createDefaultScope(name: String? = null): CoroutineScope =
    createScope(name, dispatchers.default)

@InternalPlayerApi
fun BitmovinCoroutineScope.createIoScope(name: String? = null): CoroutineScope =
    createScope(name, dispatchers.io)

@InternalPlayerApi
fun BitmovinCoroutineScope.createMainScope(name: String? = null): CoroutineScope =
    createScope(name, dispatchers.main)

@InternalPlayerApi
fun BitmovinCoroutineScope.createSubScope(name: String): BitmovinCoroutineScope =
    ScopeImpl(name, coroutineContext.job, dispatchers)

/**
 * Shared builder for the three dispatcher-specific scopes; it needs coroutineContext to hold a
 * Job, because the job extension is read from it.
 */
private fun BitmovinCoroutineScope.createScope(name: String?, dispatcher: CoroutineDispatcher): BitmovinCoroutineScope {
    // With no name given, the dispatcher's toString becomes the scope name, so unnamed io and main
    // scopes still get distinct names.
    return ScopeImpl(
        name ?: dispatcher.toString(),
        this.coroutineContext.job,
        dispatchers,
        dispatcher,
    )
}
