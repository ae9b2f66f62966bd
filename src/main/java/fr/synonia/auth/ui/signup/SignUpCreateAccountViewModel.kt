/*
 * Drives account creation on the sign-up screen. createUser publishes a busy state, then checks
 * the email and password locally. Only when both pass does it send the request on a background
 * coroutine. The outcome is posted back on the main dispatcher, either as a success state that
 * holds the returned user and is always flagged as needing completion, or as an error state.
 * Observers of screenStatus therefore see busy first, then success or error.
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
import fr.synonia.auth.network.model.APIParamCreateUser
import fr.synonia.auth.network.model.APIParamUser
import fr.synonia.auth.setting.AuthSharedPref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignUpCreateAccountViewModel(val context: Context, private val accountApi: AccountApi, authSharedPref: AuthSharedPref) : ViewModel(), AuthKoinComponent {

    val screenStatus: MutableLiveData<SignUpCreateAccountStatus> = MutableLiveData()

    /**
     * Collects every failing field rather than stopping at the first, so the email and password
     * messages can show together. On any failure it publishes the error state itself and returns
     * false, so the caller only has to stop.
     */
    private fun validateFields(email: String, password: String): Boolean {
        val errors = mutableListOf<NRJAuthFieldError>()

        if (!email.isValidEmail()) {
            errors.add(NRJAuthFieldError(NRJAuthField.Email, context.getString(R.string.nrjauth_message_error_email_format)))
        }

        if (!password.isValidPassword()) {
            errors.add(NRJAuthFieldError(NRJAuthField.Password1, context.getString(R.string.nrjauth_message_error_password_format)))
        }

        if (errors.isNotEmpty()) {
            screenStatus.value = SignUpCreateAccountErrorStatus(NRJAuthFieldErrors(errors))
            return false
        }

        return true
    }


    fun createUser(username: String, password: String) {
        screenStatus.value = SignUpCreateAccountBusyStatus()

        if (!validateFields(username, password))
            return

        GlobalScope.launch {
            // The username is sent as the user field of the request, together with the site id and
            // the two origin values from NRJAuth.
            val res = safeCallApi(context, accountApi.createUser(NRJAuth.idSite, APIParamCreateUser(NRJAuth.supportInscOrigin, NRJAuth.opportunityInscOrigin, APIParamUser(username, password)), "1.1"))
            // LiveData.value may only be set on the main thread, so the result is published only
            // after switching back to the main dispatcher.
            withContext(Dispatchers.Main) {
                when (res) {
                    is ApiValueResult -> screenStatus.value = SignUpCreateAccountSuccessStatus(res.data, true)
                    is ApiErrorResult -> screenStatus.value = SignUpCreateAccountErrorStatus(res.error)
                }
            }
        }
    }
}
