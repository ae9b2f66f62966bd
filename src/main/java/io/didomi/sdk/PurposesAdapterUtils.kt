/*
 * Maps a switch state to the matching on or off label from the TV purposes view model. The consent
 * pair serves single purpose rows; the plain pair serves the bulk row.
 */
package io.didomi.sdk

import io.didomi.sdk.purpose.TVPurposesViewModel

class PurposesAdapterUtils {

    companion object {
        fun textConsentFromSwitchState(isChecked: Boolean, model: TVPurposesViewModel): String {
            return if (isChecked) {
                model.purposeConsentOnLabel
            } else {
                model.purposeConsentOffLabel
            }
        }

        fun textFromSwitchState(isChecked: Boolean, model: TVPurposesViewModel): String {
            return if (isChecked) {
                model.purposeOnLabel
            } else {
                model.purposeOffLabel
            }
        }
    }
}
