/*
 * Drives the password-change screen. modifyPassword publishes a busy state and checks both entries
 * locally. Only if they pass does it call the account API in a background coroutine. The result is
 * handled back on the main thread: a returned user is saved to shared preferences and published as
 * success, and an error is published as failure. Every outcome reaches the UI through
 * screenStatus.
 */
package fr.synonia.auth.ui.modifypwd

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.isValidPassword
import fr.synonia.auth.network.ApiErrorResult
import fr.synonia.auth.network.ApiValueResult
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.network.safeCallApi
import fr.synonia.auth.setting.AuthSharedPref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModifyPasswordViewModel(
    val context: Context,
    private val accountApi: AccountApi,
    private val authSharedPref: AuthSharedPref
) : ViewModel(), AuthKoinComponent {


    /**
     * Written through value, which must happen on the main thread, so observers see busy first,
     * then either error or success.
     */
    val screenStatus = MutableLiveData<ModifyPasswordStatus>()

    /**
     * Gathers every failing rule instead of stopping at the first, so two different passwords that
     * both fail the format check give three errors, two of them on Password2.
     */
    private fun validatePasswords(password1: String, password2: String): Boolean {
        val errors = ArrayList<NRJAuthFieldError>()

        if (!password1.isValidPassword()) {
            errors.add(
                NRJAuthFieldError(
                    NRJAuthField.Password1,
                    context.getString(R.string.nrjauth_message_error_password_format)
                )
            )
        }

        if (!password2.isValidPassword()) {
            errors.add(
                NRJAuthFieldError(
                    NRJAuthField.Password2,
                    context.getString(R.string.nrjauth_message_error_password_format)
                )
            )
        }

        if (password1 != password2) {
            errors.add(
                NRJAuthFieldError(
                    NRJAuthField.Password2,
                    context.getString(R.string.nrjauth_message_error_not_same_password)
                )
            )
        }

        if (errors.isNotEmpty()) {
            val e = NRJAuthFieldErrors(errors)
            screenStatus.value = ModifyPasswordErrorStatus(e)
            return false
        }

        return true
    }

    fun modifyPassword(newPassword1: String, newPassword2: String) {
        screenStatus.value = ModifyPasswordBusyStatus()

        // When this is false, validatePasswords has already replaced the busy state with the
        // error, so returning does not leave the screen busy.
        val isValidated = validatePasswords(newPassword1, newPassword2)

        if (!isValidated) return

        GlobalScope.launch {

            // If NRJAuth.userToken is null, the !! throws inside the launched coroutine.
            val result = safeCallApi(
                context,
                accountApi.changePassword(
                    NRJAuth.idSite, newPassword1, NRJAuth.userToken!!, "1.1"
                )
            )

            // LiveData values are set on the main thread, hence the switch; a result of neither
            // type leaves the busy state unchanged.
            withContext(Dispatchers.Main) {
                if (result is ApiValueResult) {
                    authSharedPref.user = result.data as APIUser
                    screenStatus.value = ModifyPasswordSuccessStatus(result.data as APIUser)
                } else if (result is ApiErrorResult) {
                    screenStatus.value = ModifyPasswordErrorStatus(result.error)
                }
            }
        }
    }

}
