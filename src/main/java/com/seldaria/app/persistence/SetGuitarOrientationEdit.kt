/*
 * Overwrites the guitar-orientation preference with the given string, stored exactly as passed
 * with no checks.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetGuitarOrientationEdit(private val orientation: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.GUITAR_ORIENTATION] = orientation
    }
}
