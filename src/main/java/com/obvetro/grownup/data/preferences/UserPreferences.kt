/*
 * Keeps the signed-in account as a JSON string under one key in a Preferences DataStore. The flow
 * decodes that key on each store emission, and save and clear both edit the same key, so
 * collectors see every change.
 */
package com.obvetro.grownup.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.obvetro.grownup.data.model.UserAccountInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Every instance of this class reads and writes this one store, named by its file name.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * The signed-in account, stored as one JSON entry. Its callers read it as a Flow (null until an
 * account is saved) and write it whole.
 */
class UserPreferences(private val context: Context) {

    // Without this rename, the property's JVM getter would be named getUserAccountInfo and clash
    // with the function below.
    @get:JvmName("getUserAccountInfoFlow")
    val userAccountInfo: Flow<UserAccountInfo?> = context.dataStore.data.map { prefs ->
        prefs[USER_ACCOUNT_INFO]?.let { Json.decodeFromString<UserAccountInfo>(it) }
    }

    fun getUserAccountInfo(): Flow<UserAccountInfo?> = userAccountInfo

    suspend fun saveUserAccountInfo(accountInfo: UserAccountInfo) {
        context.dataStore.edit { it[USER_ACCOUNT_INFO] = Json.encodeToString(accountInfo) }
    }

    suspend fun clearUserAccountInfo() {
        // Once the key is removed, the flow emits null again.
        context.dataStore.edit { it.remove(USER_ACCOUNT_INFO) }
    }

    companion object {
        private val USER_ACCOUNT_INFO = stringPreferencesKey("user_account_info")
    }
}
