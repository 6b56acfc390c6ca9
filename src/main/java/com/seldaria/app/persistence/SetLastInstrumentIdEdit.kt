/*
 * Records the given instrument id under the last-instrument key, replacing any id stored before.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLastInstrumentIdEdit(private val id: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.LAST_INSTRUMENT_ID] = id
    }
}
