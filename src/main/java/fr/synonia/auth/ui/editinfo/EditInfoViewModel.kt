/*
 * Checks edited user info and publishes the results as EditInfoStatus values on screenStatus.
 * checkFields parses the birthday with a date formatter fetched from the Koin root scope, and it
 * posts field errors only when a check fails. validateInfo always posts a validated status holding
 * the result of isInfoComplete. Both methods assign LiveData.value directly, so they must run on
 * the main thread.
 */
package fr.synonia.auth.ui.editinfo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.is15yearOld
import fr.synonia.auth.network.model.APICivility
import fr.synonia.auth.network.model.APIUserInfo
import fr.synonia.auth.utils.NRJAuthDateFormatter

class EditInfoViewModel(val context: Context) : ViewModel(), AuthKoinComponent {
    private val rootScope = getKoin()._scopeRegistry.rootScope
    /**
     * The formatter is resolved from the root scope on first use, not when the view model is
     * built.
     */
    private val dateFormatterLazy = lazy { rootScope.get<NRJAuthDateFormatter>() }

    val screenStatus = MutableLiveData<EditInfoStatus>()

    fun checkFields(info: APIUserInfo): Boolean {
        val fieldErrors = mutableListOf<NRJAuthFieldError>()
        val birthdayDate = getDateFormatter().wsDateToDate(info.birthday)

        // A missing or unparseable birthday gives null, which skips the age check, so that field
        // alone never makes checkFields fail.
        birthdayDate?.let {
            if (!birthdayDate.is15yearOld()) {
                fieldErrors.add(
                    NRJAuthFieldError(
                        NRJAuthField.BirthDay,
                        context.getString(R.string.nrjauth_message_error_account_age)
                    )
                )
            }
        }

        // On success nothing is posted to screenStatus; only a failure publishes the error status.
        return if (fieldErrors.isEmpty()) {
            true
        } else {
            val error = NRJAuthFieldErrors(fieldErrors)
            screenStatus.value = EditInfoFieldErrorStatus(error)
            false
        }
    }

    /**
     * Empty strings count as missing like null ones, and civility must differ from the Undefined
     * id.
     */
    fun isInfoComplete(info: APIUserInfo): Boolean =
        !info.lastName.isNullOrEmpty() &&
                !info.firstName.isNullOrEmpty() &&
                !info.birthday.isNullOrEmpty() &&
                !info.countryName.isNullOrEmpty() &&
                !info.postalCode.isNullOrEmpty() &&
                !info.city.isNullOrEmpty() &&
                (info.civility != APICivility.Undefined.id)

    // Asks for EditInfoValidatedStatus event to be published on the livedata
    fun validateInfo(info: APIUserInfo) {
        screenStatus.value = EditInfoValidatedStatus(isInfoComplete(info))
    }

    private fun getDateFormatter(): NRJAuthDateFormatter = dateFormatterLazy.value
}
