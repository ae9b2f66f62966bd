/*
 * Loads and updates the signed-in user's profile info and reports each step through one LiveData
 * of ModifyInfoStatus values. On creation it shows any cached info from shared preferences, then
 * fetches fresh info, while modifyInfo sends an update. Both requests run on GlobalScope through
 * safeCallApi, then return to the main thread to save the result and post a status. Each result
 * status is followed at once by a neutral one, so results behave as one-shot events.
 */
package fr.synonia.auth.ui.modifyinfo

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.network.ApiErrorResult
import fr.synonia.auth.network.ApiValueResult
import fr.synonia.auth.network.safeCallApi
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.model.APIUserInfo
import fr.synonia.auth.setting.AuthSharedPref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModifyInfoViewModel (val context: Context,
                           private val accountApi: AccountApi,
                           private val authSharedPref: AuthSharedPref): ViewModel(), AuthKoinComponent{

    /**
     * Written only through the setter on the main thread, as LiveData requires.
     */
    val screenStatus = MutableLiveData<ModifyInfoStatus>()

    init {
        authSharedPref.user?.let { user ->
            val userInfo = user.info
            if(userInfo != null) {
                // Kept until refreshUser answers, so the screen that observes next receives it.
                screenStatus.value = ModifyInfoAPIReadSuccessStatus(userInfo)
            }
        }

        refreshUser()
    }

    private fun refreshUser() {
        GlobalScope.launch {
            // This coroutine waits here until the request ends, and a null userToken throws before
            // any status is set.
            val res = safeCallApi(context, accountApi.getUser(NRJAuth.idSite, NRJAuth.userToken!!, "1.1"))

            // LiveData.value may only be set on the main thread, and the shared preferences are
            // updated in the same step.
            withContext(Dispatchers.Main) {
                when(res) {
                    is ApiValueResult -> {
                        authSharedPref.user = res.data
                        screenStatus.value = ModifyInfoAPIReadSuccessStatus(res.data.info)
                        // Active observers receive the read result synchronously first, while an
                        // observer that attaches later sees only the neutral status.
                        screenStatus.value = ModifyInfoNeutralStatus()
                    }

                    is ApiErrorResult -> {
                        screenStatus.value = ModifyInfoApiErrorStatus(res.error)
                        screenStatus.value = ModifyInfoNeutralStatus()
                    }
                }
            }
        }
    }

    fun modifyInfo(info: APIUserInfo) {
        // This status is set synchronously, so modifyInfo must be called on the main thread.
        screenStatus.value = ModifyInfoBusyStatus()
        GlobalScope.launch {
            val res = safeCallApi(context, accountApi.updateUserInfo(NRJAuth.idSite, info, NRJAuth.userToken!!, "1.1"))
            
            withContext(Dispatchers.Main) {
                when(res) {
                    is ApiValueResult -> {
                        // The preferences are updated before the status is posted, so an observer
                        // reading authSharedPref on write success sees the new info.
                        authSharedPref.updateUserInfo(res.data)
                        screenStatus.value = ModifyInfoAPIWriteSuccessStatus(res.data)
                        screenStatus.value = ModifyInfoNeutralStatus()
                        // tag modification
                        authSharedPref.user?.let { user -> NRJAuth.tagger?.tagScreenModifyInfo(user) }
                    }
                    
                    is ApiErrorResult -> {
                        screenStatus.value = ModifyInfoApiErrorStatus(res.error)
                        screenStatus.value = ModifyInfoNeutralStatus()
                    }
                }
            }
        }
    }
}
