package com.seldaria.app.persistence

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The name sets the backing file, so renaming it orphans saved preferences.
 */
val Context.preferencesStore: DataStore<Preferences> by preferencesDataStore(
    name = "qyhc_prefs",
)
