/*
 * Drives the email change screen. modifyEmail posts busy, checks the format locally, then calls
 * the account API in a background coroutine and posts success or error to screenStatus on the main
 * thread. On success, the returned user is also stored in AuthSharedPref. NRJAuth.userToken must
 * be set before the call.
 */
package fr.synonia.auth.ui.modifyemail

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
import fr.synonia.auth.network.ApiErrorResult
import fr.synonia.auth.network.ApiValueResult
import fr.synonia.auth.network.model.APIParamEmail
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.safeCallApi
import fr.synonia.auth.setting.AuthSharedPref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModifyEmailViewModel(
    val context: Context,
    private val accountApi: AccountApi,
    private val authSharedPref: AuthSharedPref
) : ViewModel(), AuthKoinComponent {
    /**
     * The UI observes this; each modifyEmail call posts busy first, then an error or success.
     */
    val screenStatus: MutableLiveData<ModifyEmailStatus> = MutableLiveData()

    /**
     * On a bad format, posts an error tied to the Email field and returns false, so the caller
     * stops before any network call.
     */
    private fun validateEmail(email: String): Boolean {
        if (email.isValidEmail().not()) {
            screenStatus.value = ModifyEmailErrorStatus(
                NRJAuthFieldErrors(
                    arrayListOf(
                        NRJAuthFieldError(
                            NRJAuthField.Email,
                            context.getString(R.string.nrjauth_message_error_email_format)
                        )
                    )
                )
            )
            return false
        }
        return true
    }

    fun modifyEmail(newEmail: String) {
        screenStatus.value = ModifyEmailBusyStatus()

        // An invalid email replaces busy with the error status and skips the request.
        if (validateEmail(newEmail).not()) return

        // GlobalScope is not tied to this view model, so the request and the preference write
        // still run after the screen is cleared.
        GlobalScope.launch {
            // The token is force-unwrapped, so a null NRJAuth.userToken throws
            // NullPointerException here.
            val apiResponse =
                safeCallApi(
                    context,
                    accountApi.updateEmail(
                        NRJAuth.idSite,
                        APIParamEmail(newEmail),
                        NRJAuth.userToken!!,
                        "1.1"
                    )
                )


            // LiveData.value may only be set on the main thread, hence the switch.
            withContext(Dispatchers.Main) {
                when (apiResponse) {
                    is ApiValueResult -> {
                        // The user is stored before observers are notified, so anything reading
                        // preferences on success sees the new email.
                        authSharedPref.user = apiResponse.data as APIUser
                        screenStatus.value = ModifyEmailSuccessStatus(apiResponse.data as APIUser)
                    }
                    is ApiErrorResult -> {
                        // Network or server failures reach the screen as the same status type as
                        // format errors.
                        screenStatus.value = ModifyEmailErrorStatus(apiResponse.error)
                    }
                }
            }

        }
    }

}
