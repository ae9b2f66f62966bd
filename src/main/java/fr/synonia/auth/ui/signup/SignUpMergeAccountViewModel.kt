/*
 * Drives the merge-account screen: load fetches the brands for the app package, and mergeAccount
 * validates an email and password and then asks the account API to merge them, each posting its
 * outcome to screenStatus. Network calls run in GlobalScope coroutines wrapped by safeCallApi, and
 * results are switched back to the main dispatcher because setting LiveData.value must happen on
 * the main thread. mergeAccount sets the busy status directly, so it must itself be called on the
 * main thread.
 */
package fr.synonia.auth.ui.signup

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.isValidEmail
import fr.synonia.auth.extention.isValidPassword
import fr.synonia.auth.network.ApiErrorResult
import fr.synonia.auth.network.ApiValueResult
import fr.synonia.auth.network.safeCallApi
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.api.BrandsApi
import fr.synonia.auth.network.model.APIParamMergeUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignUpMergeAccountViewModel constructor(
        val context: Context,
        private val accountApi: AccountApi,
        private val brandsApi: BrandsApi
) : ViewModel(), AuthKoinComponent {
    val screenStatus = MutableLiveData<SignUpMergeAccountStatus>()

    /**
     * Collects every field error instead of stopping at the first, so a bad email and a bad
     * password yield one error status with two entries; on failure it posts that status itself and
     * returns false.
     */
    private fun validateInputs(email: String, password: String): Boolean {
        val errorList = mutableListOf<NRJAuthFieldError>()

        if (!email.isValidEmail()) {
            errorList.add(NRJAuthFieldError(NRJAuthField.Email, context.getString(R.string.nrjauth_message_error_email_format)))
        }

        if (!password.isValidPassword()) {
            errorList.add(NRJAuthFieldError(NRJAuthField.Password1, context.getString(R.string.nrjauth_message_error_password_format)))
        }

        return if (errorList.any()) {
            screenStatus.value = SignUpMergeAccountErrorStatus(NRJAuthFieldErrors(errorList))
            false
        } else {
            true
        }
    }

    fun load() {
        GlobalScope.launch {
            val call = safeCallApi(context, brandsApi.getBrands(NRJAuth.appPackage))
            withContext(Dispatchers.Main) {
                // A result that is neither a value nor an error posts nothing, leaving the
                // previous status in place.
                if (call is ApiValueResult) {
                    screenStatus.value = SignUpMergeAccountBrandsLoadedStatus(call.data)
                } else if (call is ApiErrorResult) {
                    screenStatus.value = SignUpMergeAccountErrorStatus(call.error)
                }
            }
        }
    }

    fun mergeAccount(username: String, password: String) {
        // Busy is posted before validation, so a failed validation replaces it with the error
        // status at once.
        screenStatus.value = SignUpMergeAccountBusyStatus()
        if (!validateInputs(username, password))
            return

        GlobalScope.launch {
            val call = safeCallApi(context, accountApi.mergeAccount(
                    NRJAuth.idSite,
                    APIParamMergeUser(
                            NRJAuth.supportInscOrigin,
                            NRJAuth.opportunityInscOrigin,
                            username,
                            password
                    ),
                    "1.1"
            ))
            withContext(Dispatchers.Main) {
                if (call is ApiValueResult) {
                    screenStatus.value = SignUpMergeAccountSuccessStatus(call.data)
                } else if (call is ApiErrorResult) {
                    screenStatus.value = SignUpMergeAccountErrorStatus(call.error)
                }
            }
        }
    }
}
