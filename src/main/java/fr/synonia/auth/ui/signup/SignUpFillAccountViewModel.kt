/*
 * Drives the screen where a newly signed-up user completes their profile and picks subscriptions.
 * load keeps the user and fetches the site's subscriptions. fillInfo then updates the profile,
 * stores the user, sends the chosen subscriptions and reports the outcome. Work runs on
 * GlobalScope, and every screenStatus write after a network call is made on the main thread.
 */
package fr.synonia.auth.ui.signup

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.network.ApiErrorResult
import fr.synonia.auth.network.ApiValueResult
import fr.synonia.auth.network.safeCallApi
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.model.APIParamSubscription
import fr.synonia.auth.network.model.APIParamUserSubscription
import fr.synonia.auth.network.model.APISubscription
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.network.model.APIUserInfo
import fr.synonia.auth.setting.AuthSharedPref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SignUpFillAccountViewModel(val context: Context, private val accountApi: AccountApi, private val authSharedPref: AuthSharedPref) : ViewModel(), AuthKoinComponent {
    /**
     * Set by load and read by fillInfo, so load must be called first or the lateinit access
     * throws.
     */
    private lateinit var tempUser: APIUser
    val screenStatus = MutableLiveData<SignUpFillAccountStatus>()
    /**
     * The same list instance is handed to the status, so a later reload clears and refills what
     * observers already hold.
     */
    private val subscriptions: MutableList<APISubscription> = mutableListOf()

    private fun loadSubscriptions() {
        GlobalScope.launch {
            val result = safeCallApi(context, accountApi.getSiteSubscriptions(NRJAuth.idSite, "1.1"))
            // LiveData.value may only be set on the main thread, hence the switch after the
            // network call.
            withContext(Dispatchers.Main) {
                when(result) {
                    is ApiValueResult -> {
                        subscriptions.clear()
                        subscriptions.addAll(result.data)
                        screenStatus.value = SignUpFillAccountGetSubsStatus(subscriptions)
                    }
                    is ApiErrorResult -> {
                        screenStatus.value = SignUpFillAccountErrorStatus(result.error)
                    }
                }
            }
        }
    }

    public fun fillInfo(info: APIUserInfo, userSubs: List<APIParamUserSubscription>) {
        // Set directly, so fillInfo must be called from the main thread.
        screenStatus.value = SignUpFillAccountBusyStatus()
        GlobalScope.launch {
            // Not testing apiToken :)
            val result = safeCallApi(context, accountApi.updateUserInfo(NRJAuth.idSite, info, tempUser.apiToken!!, "1.1"))
            // Only a successful info update goes on, and its result replaces tempUser.info.
            when(result) {
                is ApiValueResult -> {
                    tempUser.info = result.data
                }
                is ApiErrorResult -> {
                    withContext(Dispatchers.Main) {
                        screenStatus.value = SignUpFillAccountErrorStatus(result.error)
                    }
                    // Nothing is stored after a failed update: the user is not logged in.
                    return@launch
                }
            }
            // Stored before the subscription call, so the user stays stored even if that call
            // fails.
            authSharedPref.user = tempUser
            val p = APIParamSubscription(userSubs)
            val result2 = safeCallApi(context, accountApi.setUserSubscriptions(NRJAuth.idSite, p, tempUser.apiToken!!, "1.1"))
            // A failed subscription update is ignored, and success is still posted below.
            when(result2) {
                is ApiValueResult -> {
                    authSharedPref.updateUserSub(result2.data)
                }
                is ApiErrorResult -> {}
            }
            // Tags the screen with the user as read back from storage, and skips tagging if that
            // read gives null.
            authSharedPref.user?.let { user ->
                NRJAuth.tagger?.tagScreenSignUpInfo(user)
            }
            // Posted once the user is stored, so the screen closes and the login callback runs
            // with the user logged in.
            withContext(Dispatchers.Main) {
                screenStatus.value = SignUpFillAccountSuccessStatus(tempUser.info)
            }
        }
    }

    fun load(user: APIUser) {
        tempUser = user
        loadSubscriptions()
    }
}
