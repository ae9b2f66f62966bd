/*
 * Shared all-null instance used to seed SourceAdaptationConfig.Builder defaults.
 */
package com.bitmovin.player.api.source

@JvmSynthetic
internal val default = SourceAdaptationConfig()
