package io.didomi.sdk.purpose

import io.didomi.sdk.Purpose

/**
 * Stand-in for the consent SDK's snapshot of the purpose choices taken when a detail screen
 * opens, restored when it is closed without saving.
 */
data class InitialPurposesHolder(
    val enabledPurposes: MutableSet<Purpose>,
    val disabledPurposes: MutableSet<Purpose>,
    val enabledLegitimatePurposes: MutableSet<Purpose>,
    val disabledLegitimatePurposes: MutableSet<Purpose>
)
