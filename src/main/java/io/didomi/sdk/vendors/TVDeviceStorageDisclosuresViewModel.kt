/*
 * Adapts the disclosure view model for TV, where one disclosure is described as a single block of
 * "label: value" lines. Purposes are shown as sorted, translated names joined into one string.
 */
package io.didomi.sdk.vendors

import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.models.DeviceStorageDisclosure
import io.didomi.sdk.utils.ItemsListUtil
import java.util.Locale

internal class TVDeviceStorageDisclosuresViewModel internal constructor(
    configurationRepository: ConfigurationRepository,
    private val vendorRepository: VendorRepository,
    private val languagesHelper: LanguagesHelper
) : DeviceStorageDisclosuresViewModel(
    configurationRepository,
    vendorRepository,
    languagesHelper
) {

    /**
     * Adds lines in a fixed order (name, type, domain, expiration, purposes), skipping values that
     * are null or empty. It then joins them with ItemsListUtil.
     */
    override fun getDisclosureDescription(disclosure: DeviceStorageDisclosure): String {
        val items = mutableListOf<String>()

        disclosure.identifier?.takeIf { it.isNotEmpty() }?.let {
            items.add("${languagesHelper.getTranslatedText("name")}: $it")
        }

        getTypeLabel(disclosure)?.takeIf { it.isNotEmpty() }?.let {
            items.add("${languagesHelper.getTranslatedText("type")}: $it")
        }

        disclosure.domain?.takeIf { it.isNotEmpty() }?.let {
            items.add("${languagesHelper.getTranslatedText("domain")}: $it")
        }

        // No emptiness check is made here. The inherited getExpirationLabel already returns null
        // for a missing or non-positive max age.
        getExpirationLabel(disclosure)?.let {
            items.add("${languagesHelper.getTranslatedText("expiration")}: $it")
        }

        getPurposesLabel(disclosure)?.takeIf { it.isNotEmpty() }?.let {
            items.add("${languagesHelper.getTranslatedText("used_for_purposes")}: $it")
        }

        return ItemsListUtil.stringListToString(items)
    }

    /**
     * Translates each resolved purpose's name key, sorts the names alphabetically, and joins them
     * with the default ", ". An empty purpose list gives an empty string, which
     * getDisclosureDescription then leaves out.
     */
    override fun getPurposesLabel(disclosure: DeviceStorageDisclosure): String? {
        return disclosure.purposes?.mapNotNull {
            vendorRepository.getPurposeByIabId(it)
        }?.map {
            languagesHelper.getTranslation(it.translationKeyForName)
        }?.sorted()?.joinToString()
    }

    fun getSubtitleText(): String {
        // The prefix is uppercased using the device's default locale. With no selected disclosure,
        // the template renders the identifier as "null".
        return "${languagesHelper.getTranslation("device_storage").uppercase(Locale.getDefault())}: ${selectedDisclosure?.identifier}"
    }
}
