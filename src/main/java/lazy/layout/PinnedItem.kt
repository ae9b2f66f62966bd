package lazy.layout

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.layout.PinnableContainer

/**
 * A pinnable item of a lazy layout. Pins are counted; the first pin registers the item with its
 * owner and also pins the parent container, the last release undoes both.
 */
internal class PinnedItem(
    override val key: Any,
    private val owner: PinnedItemOwner
) : PinnableContainer, PinnableContainer.PinnedHandle, LazyLayoutPinnableItem {
    override var index: Int = -1
    private var pinCount = 0
    val containerState = mutableStateOf<PinnableContainer?>(null)
    /**
     * Null when no parent container was set at the first pin. It is cleared on the last release.
     */
    private var pinnedHandle: PinnableContainer.PinnedHandle? = null
    var disposed: Boolean = false

    override fun pin(): PinnableContainer.PinnedHandle {
        check(!disposed) { "Pin should not be called on an already disposed item " }
        // Only the first pin registers with the owner and pins the parent. Nested pins just raise
        // the count.
        if (pinCount == 0) {
            owner.pin(this)
            // Also pin the parent container, if there is one
            pinnedHandle = containerState.value?.pin()
        }
        pinCount++
        return this
    }

    override fun release() {
        // After disposal, release does nothing, so a late release neither throws nor touches the
        // owner.
        if (!disposed) {
            check(pinCount > 0) { "Release should only be called once" }
            pinCount--
            if (pinCount == 0) {
                owner.release(this)
                pinnedHandle?.release()
                pinnedHandle = null
            }
        }
    }
}
