package androidx.compose.ui.modifier

import androidx.compose.ui.Modifier

/**
 * A [Modifier.Element] that provides a [value] for a [key].
 */
interface ModifierLocalProvider<T : Any?> : Modifier.Element {
    /**
     * The key to this provided value.
     */
    val key: ProvidableModifierLocal<T>

    /**
     * The value to provide.
     */
    val value: T
}
