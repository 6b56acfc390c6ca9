/*
 * Records the given tuning id under the last-tuning key, replacing any id stored before.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLastTuningIdEdit(private val id: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.LAST_TUNING_ID] = id
    }
}
