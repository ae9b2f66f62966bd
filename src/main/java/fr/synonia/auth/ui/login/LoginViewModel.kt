/*
 * Runs a sign-in flow by publishing status objects on one LiveData, starting on the email-check
 * view. checkEmailAvailability and login both validate the email locally and then call the account
 * API in a GlobalScope coroutine. Each result is handled on the main thread. Most outcomes publish
 * an event status and then, straight after, the view status to return to. An API error with code
 * 400 from the email check switches to the login view, where login() is used.
 */
package fr.synonia.auth.ui.login

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.isValidEmail
import fr.synonia.auth.network.ApiErrorResult
import fr.synonia.auth.network.ApiResult
import fr.synonia.auth.network.ApiValueResult
import fr.synonia.auth.network.safeCallApi
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.setting.AuthSharedPref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

class LoginViewModel(@SuppressLint("StaticFieldLeak") val context: Context,
                     private val accountApi : AccountApi,
                     private val authSharedPref: AuthSharedPref):ViewModel(), AuthKoinComponent {
    companion object {
        const val FACEBOOK_FIELDS_REQUEST = "id,email,first_name,last_name"
    }

    /**
     * Assigning value is only allowed on the main thread, so every API result is handed back
     * through Dispatchers.Main before it is published.
     */
    val screenStatus = MutableLiveData<LoginStatus>()


    init {
        screenStatus.value = LoginDisplayEmailCheckStatus()
    }

    /**
     * When the email is rejected, this publishes the error status itself, so callers only need to
     * return. The empty check comes first, so "" gets the empty message and not the format
     * message.
     */
    private fun validateEmail(email: String): Boolean {
        if (email.isEmpty()) {
            val errors = NRJAuthFieldErrors(arrayListOf(NRJAuthFieldError(NRJAuthField.Email, context.getString(R.string.nrjauth_message_error_email_empty))))
            screenStatus.value = LoginErrorStatus(errors)
            return false
        }
        if (!email.isValidEmail()) {
            val errors = NRJAuthFieldErrors(arrayListOf(NRJAuthFieldError(NRJAuthField.Email, context.getString(R.string.nrjauth_message_error_email_format))))
            screenStatus.value = LoginErrorStatus(errors)
            return false
        }
        return true
    }

    fun checkEmailAvailability(username: String) {
        // Busy is set before validation, so an invalid email replaces busy with the error status
        // straight away.
        screenStatus.value = LoginBusyStatus()
        if (!validateEmail(username)) {
            return
        }
        GlobalScope.launch {
            val result = safeCallApi(context, accountApi.checkEmailAvailability(NRJAuth.idSite, username, "1.1"))
            // Switching to Main here is needed because the handler sets screenStatus.value.
            withContext(Dispatchers.Main) {
                handleCheckEmailResult(result)
            }
        }
    }

    private fun handleCheckEmailResult(result: ApiResult<ResponseBody>) {
        when (result) {
            is ApiValueResult -> {
                // A successful response emits the sign-in status as a one-off event, then restores
                // the email-check view behind it.
                screenStatus.value = LoginSignInStatus()
                screenStatus.value = LoginDisplayEmailCheckStatus()
            }
            is ApiErrorResult -> {
                when (result.error) {
                    is NRJAuthApiError -> {
                        // Only the HTTP-style code picks the branch. 400 goes to the login view
                        // and 409 goes to merge. Any other code, or a non-API error, shows the
                        // error and then returns to email check.
                        when ((result.error as NRJAuthApiError).code) {
                            400 -> {
                                NRJAuth.tagger?.tagVisitLogin()
                                screenStatus.value = LoginDisplayLoginStatus()
                            }
                            409 -> {
                                screenStatus.value = LoginMergeStatus()
                                screenStatus.value = LoginDisplayEmailCheckStatus()
                            }
                            else -> {
                                screenStatus.value = LoginErrorStatus(result.error)
                                screenStatus.value = LoginDisplayEmailCheckStatus()
                            }
                        }
                    }
                    else -> {
                        screenStatus.value = LoginErrorStatus(result.error)
                        screenStatus.value = LoginDisplayEmailCheckStatus()
                    }
                }

            }
        }
    }

    fun backToCheckEmail() {
        // Tagging happens before the view is switched back to email check.
        NRJAuth.tagger?.tagVisitCheckEmail()
        screenStatus.value = LoginDisplayEmailCheckStatus()
    }

    fun login(username: String, password: String) {
        screenStatus.value = LoginBusyStatus()
        if (!validateEmail(username)) {
            return
        }
        GlobalScope.launch {
            val result = safeCallApi(context, accountApi.login(NRJAuth.idSite, username, password, "1.1"))
            withContext(Dispatchers.Main) {
                handleLoginResult(result)
            }
        }
    }

    private fun handleLoginResult(result: ApiResult<APIUser>) {
        when (result) {
            is ApiValueResult -> {
                // A user whose profile still needs completion is not saved to preferences. The
                // flag travels in LoginSuccessStatus so the observer can decide what to do next.
                val completing = NRJAuth.isProfileNeedCompletion(result.data)
                if (!completing) {
                    authSharedPref.user = result.data
                }
                screenStatus.value = LoginSuccessStatus(result.data, completing)
            }
            is ApiErrorResult -> {
                // After a failed login the screen stays on the login view rather than going back
                // to email check, so the user can retry the password.
                screenStatus.value = LoginErrorStatus(result.error)
                screenStatus.value = LoginDisplayLoginStatus()
            }
        }
    }
}
