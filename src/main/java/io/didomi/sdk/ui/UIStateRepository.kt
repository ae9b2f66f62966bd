package io.didomi.sdk.ui

/**
 * A mutable holder whose flag starts as false until it is set.
 */
data class UIStateRepository(
    // Whether the notice was hidden
    var noticeWasHidden: Boolean = false
)
