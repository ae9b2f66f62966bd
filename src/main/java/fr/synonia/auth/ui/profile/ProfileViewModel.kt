/*
 * Drives the profile screen by posting ProfileStatus values to screenStatus, first from the user
 * cached in AuthSharedPref and then from fresh account and site-subscription calls. Network calls
 * run in GlobalScope, and their results are applied on the main dispatcher, where the cached user
 * and the subscriptions list are updated before each status is posted. load needs a cached user,
 * because it and the later steps read authSharedPref.user with !!. Every call except the
 * site-subscriptions fetch also needs a non-null NRJAuth.userToken.
 */
package fr.synonia.auth.ui.profile

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.network.ApiErrorResult
import fr.synonia.auth.network.ApiValueResult
import fr.synonia.auth.network.safeCallApi
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.model.APIParamSubscription
import fr.synonia.auth.network.model.APIParamUserSubscription
import fr.synonia.auth.network.model.APISubscription
import fr.synonia.auth.setting.AuthSharedPref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileViewModel(val context: Context, private val accountApi: AccountApi, private val authSharedPref: AuthSharedPref) :
        ViewModel(), AuthKoinComponent {

    /**
     * Ids paired with the menu labels built in init.
     */
    companion object {
        const val MENU_MODIFY_INFO = 1
        const val MENU_MODIFY_EMAIl = 2
        const val MENU_CHANGE_PASSWORD = 3
    }

    val screenStatus = MutableLiveData<ProfileStatus>()
    private val menuItems: List<ProfileMenuItem>
    /**
     * Last site subscription list fetched. setSubscription reposts it unchanged, so it stays empty
     * until a subscriptions fetch succeeds.
     */
    private val subscriptions = ArrayList<APISubscription>()

    init {
        menuItems = listOf(ProfileMenuItem(context.getString(R.string.nrjauth_profile_modify_my_info), MENU_MODIFY_INFO),
                ProfileMenuItem(context.getString(R.string.nrjauth_profile_modify_my_email), MENU_MODIFY_EMAIl),
                ProfileMenuItem(context.getString(R.string.nrjauth_profile_change_password), MENU_CHANGE_PASSWORD))

    }

    private fun loadUserAndSubscriptions() {
        GlobalScope.launch {
            // Both requests finish one after the other before either result is read, so the
            // subscriptions call still runs when the user call fails.
            val resultApi = safeCallApi(context, accountApi.getUser(NRJAuth.idSite, NRJAuth.userToken!!, version = "1.1"))
            val resultSubsApi = safeCallApi(context, accountApi.getSiteSubscriptions(NRJAuth.idSite, version = "1.1"))

            withContext(Dispatchers.Main) {
                when (resultApi) {
                    is ApiValueResult -> {
                        // Caching the fresh user here is what the later authSharedPref.user!! read
                        // in the subscriptions branch relies on.
                        authSharedPref.user = resultApi.data
                        screenStatus.value = ProfileSuccessStatus(resultApi.data, menuItems, null)

                    }
                    is ApiErrorResult -> {
                        screenStatus.value = ProfileErrorStatus(resultApi.error)
                        // Subscriptions are not shown when the user could not be loaded
                        return@withContext
                    }
                }

                // Reached only after the user loaded, so observers get one success status with
                // null subscriptions and then a second one with the list, or an error.
                when (resultSubsApi) {
                    is ApiValueResult -> {
                        subscriptions.clear()
                        subscriptions.addAll(resultSubsApi.data)
                        screenStatus.value = ProfileSuccessStatus(authSharedPref.user!!, menuItems, subscriptions)
                    }
                    is ApiErrorResult -> screenStatus.value = ProfileErrorStatus(resultSubsApi.error)
                }
            }
        }

    }

    fun deleteUser() {
        GlobalScope.launch {
            val result = safeCallApi(context, accountApi.deleteUser(NRJAuth.idSite, NRJAuth.userToken!!, version = "1.1"))
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiValueResult -> {
                        // Logout runs before the deleted status is posted.
                        NRJAuth.logout()
                        screenStatus.value = ProfileDeletedStatus()
                    }
                    is ApiErrorResult -> screenStatus.value = ProfileErrorStatus(result.error)
                }
            }
        }
    }

    fun disconnectUser() {
        NRJAuth.logout()
    }

    fun load() {
        // Shows the cached user at once with no subscriptions, then refreshes it. This throws if
        // no user is cached.
        screenStatus.value = ProfileSuccessStatus(authSharedPref.user!!, menuItems, null)
        loadUserAndSubscriptions()

    }

    fun setSubscription(id: Int, value: Boolean) {
        GlobalScope.launch {
            // Sends only the one changed subscription, wrapped in a single-element list.
            val input = APIParamSubscription(listOf(APIParamUserSubscription(id, value)))
            val result = safeCallApi(context, accountApi
                    .setUserSubscriptions(NRJAuth.idSite, input, NRJAuth.userToken!!, version = "1.1"))
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiValueResult -> {
                        // The response is merged into the cached user, and both the optional
                        // tagger and the new status then read that updated user. The subscriptions
                        // list itself is not refetched.
                        authSharedPref.updateUserSub(result.data)
                        NRJAuth.tagger?.tagScreenModifyInfo(authSharedPref.user!!)
                        screenStatus.value = ProfileSuccessStatus(authSharedPref.user!!, menuItems, subscriptions)
                    }
                    is ApiErrorResult -> screenStatus.value = ProfileErrorStatus(result.error)
                }
            }
        }
    }


}
