package io.didomi.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Stand-in for the consent SDK's vendor namespaces: the IAB v2 id a Didomi vendor stands for.
 */
data class VendorNamespaces(@SerializedName("iab2") var iab2: String?)
