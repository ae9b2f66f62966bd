/*
 * Adds a View extension that registers a layout-change listener passing the view to the given
 * action.
 */
@file:JvmName("HeaderItemDecorationKt")

package io.didomi.sdk.adapters

import android.view.View

internal fun View.doOnEachNextLayout(action: (view: View) -> Unit) {
    addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ -> action(view) }
}
