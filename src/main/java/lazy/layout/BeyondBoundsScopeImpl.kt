/*
 * Beyond-bounds scope for a lazy layout. hasMoreContent is worked out again on each read, from the
 * items, the interval currently held in the shared ref, and the fixed start index, so later
 * changes to the ref show up.
 */
package lazy.layout

import androidx.compose.ui.layout.BeyondBoundsLayout
import kotlin.jvm.internal.Ref

internal class BeyondBoundsScopeImpl(
    private val items: LazyLayoutItems,
    private val elementRef: Ref.ObjectRef<BeyondBoundsInfo.Interval>,
    private val startIndex: Int
) : BeyondBoundsLayout.BeyondBoundsScope {
    override val hasMoreContent: Boolean
        get() = items.hasMoreContent(elementRef.element, startIndex)
}
