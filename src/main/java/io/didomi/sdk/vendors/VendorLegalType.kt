/*
 * Lists the four legal categories that the TV vendor detail texts cover.
 */
package io.didomi.sdk.vendors

enum class VendorLegalType {
    CONSENT, LEGINT, ADDITIONAL, REQUIRED
}
