package com.obvetro.grownup.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per file, as DataStore requires.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
