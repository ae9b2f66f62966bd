package androidx.compose.ui.layout

import androidx.compose.ui.Modifier

/**
 * A [Modifier.Element] that receives [LayoutCoordinates] through [onPlaced].
 */
interface OnPlacedModifier : Modifier.Element {
    /**
     * [onPlaced] receives the [coordinates] of the placed layout.
     */
    fun onPlaced(coordinates: LayoutCoordinates)
}
