/*
 * Overwrites the input-gain preference with the given float, stored as given without any range
 * clamping.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetInputGainDbEdit(private val db: Float) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.INPUT_GAIN_DB] = db
    }
}
