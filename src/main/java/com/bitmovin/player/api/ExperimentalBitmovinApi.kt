package com.bitmovin.player.api

/**
 * Marks API elements that are experimental and may be subject to change.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class ExperimentalBitmovinApi
