/*
 * Runs a password-reset request for the forgotten-password screen and reports its state through
 * screenStatus. resetPassword sets a busy state, then checks the email format locally; a bad email
 * becomes a field error and no request is sent. A valid email is sent on a background coroutine,
 * and the success or error result is posted back on the main thread. Callers must use the main
 * thread, since the status value is set directly.
 */
package fr.synonia.auth.ui.forgotten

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
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.safeCallApi
import fr.synonia.auth.setting.AuthSharedPref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgottenPasswordViewModel(
  val context: Context,
  private val accountApi: AccountApi,
  authSharedPref: AuthSharedPref
) : ViewModel(),
  AuthKoinComponent {



  val screenStatus = MutableLiveData<ForgottenPasswordStatus>()

  /**
   * SupervisorJob keeps one failed request from cancelling the scope, so later calls can still
   * launch.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  private fun validateEmail(email: String) : Boolean {

    if (!email.isValidEmail()) {
      val errors = NRJAuthFieldErrors(
        arrayListOf(NRJAuthFieldError(NRJAuthField.Email, context.getString(R.string.nrjauth_message_error_email_format)))
      )
      // Overwrites the busy state set just before, so an invalid email ends as an error.
      screenStatus.value = ForgottenPasswordErrorStatus(errors)
      return false
    }
    return true
  }



  fun resetPassword(
    email: String
  ) {
    screenStatus.value = ForgottenPasswordBusyStatus()

    if (!validateEmail(email)) {
      return
    }

    // The scope is cancelled when this ViewModel is cleared.
    scope.launch {
      val apiResult = safeCallApi(
        context,
        accountApi.resetPassword(NRJAuth.idSite, email, "1.1")
      )

      // setValue must run on the main thread, but this coroutine runs on Dispatchers.Default.
      withContext(Dispatchers.Main) {
        when (apiResult) {
          is ApiValueResult -> screenStatus.value = ForgottenPasswordSuccessStatus(apiResult.data)
          is ApiErrorResult -> screenStatus.value = ForgottenPasswordErrorStatus(apiResult.error)
        }
      }
    }
  }

  override fun onCleared() {
    // Cancels any request still in flight, so its result is never posted after clearing.
    scope.cancel()
    super.onCleared()
  }
}
