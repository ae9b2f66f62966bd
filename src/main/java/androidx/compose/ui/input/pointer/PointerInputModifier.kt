/*
 * Modifier element that supplies a PointerInputFilter through its pointerInputFilter property.
 */
package androidx.compose.ui.input.pointer

import androidx.compose.ui.Modifier

interface PointerInputModifier : Modifier.Element {
    public val pointerInputFilter: PointerInputFilter
}
