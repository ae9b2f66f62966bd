/*
 * Keeps a user ID stored in SharedPreferences: the first read creates a random UUID and saves it,
 * later instances reuse it, and resetUserId replaces it.
 */
package io.didomi.sdk.user

import android.content.SharedPreferences

import java.util.UUID

/**
 * A repository to keep the user ID.
 */
internal class UserRepository(private val preferences: SharedPreferences) {

    var userId: String = loadUserId()
    var userIdType: String = "uuid"

    fun getSharedPreferences(): SharedPreferences {
        return preferences
    }

    private fun loadUserId(): String {
        return preferences.getString(UUID_KEY, null) ?: createUserId()
    }

    private fun createUserId(): String {
        val randomUUID = UUID.randomUUID().toString()
        // apply writes asynchronously, so the ID is returned before it reaches disk.
        preferences.edit().putString(UUID_KEY, randomUUID).apply()
        return randomUUID
    }

    fun resetUserId(): String {
        userId = createUserId()
        return userId
    }

    companion object {
        private const val UUID_KEY: String = "Didomi_User_Id"
    }
}
