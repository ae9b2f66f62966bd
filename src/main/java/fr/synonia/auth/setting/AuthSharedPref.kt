/*
 * Keeps the signed-in user as a Gson-serialized APIUser under one key of a private preferences
 * file, and derives the token and logged-in state from it. Each read parses the stored JSON anew.
 * Changes made by updateUserInfo and updateUserSub therefore last only because those methods write
 * the object back through the setter.
 */
package fr.synonia.auth.setting

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.network.model.APIUserInfo
import fr.synonia.auth.network.model.APIUserSubscription

/**
 * SharedPreference interface Wrapper.
 * Contains all operations to set/get/remove specific values from our database.
 *
 */
class AuthSharedPref(context: Context) {
    private val preferences : SharedPreferences
    /**
     * One editor is kept for the lifetime of the instance and reused by every write.
     */
    private val editor: SharedPreferences.Editor

    init {
        preferences = context.applicationContext.getSharedPreferences("authSettings", Context.MODE_PRIVATE)
        editor = preferences.edit()
        editor.apply()
    }

    val apiToken : String?
        get() = user?.apiToken

    /**
     * This is false when no user is stored or when the user's token is null or empty.
     */
    val isLogged: Boolean
        get() = user?.apiToken?.isNotEmpty() ?: false

    @get:Synchronized
    @set:Synchronized
    var user: APIUser?
        get() {
            val jsonUser = preferences.getString("user", null)
            return if(jsonUser == null) {
                null
            } else Gson().fromJson(jsonUser, APIUser::class.java)
        }
        set(user) {
            editor.remove("user")
            editor.putString("user", Gson().toJson(user, APIUser::class.java))
            editor.apply()
            // Notifies the tagger, if one is set, after every stored change.
            NRJAuth.tagger?.updateUserId()
        }

    fun signOut(){
        editor.remove("user")
        editor.apply()
        NRJAuth.tagger?.updateUserId()
    }


    fun updateUserInfo(info: APIUserInfo){
        val user = user
        if (user != null) {
            user.info = info
            this.user = user
        }
    }

    fun updateUserSub(subs: List<APIUserSubscription>){
        val user = user
        if (user != null) {
            user.userSubscriptions = subs
            this.user = user
        }
    }

    companion object

}
