/*
 * Saves the sensitivity preset clamped into 0..4, so 7 is stored as 4 and -1 as 0.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSensitivityPresetEdit(private val preset: Int) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.SENSITIVITY_PRESET] = preset.coerceIn(0, 4)
    }
}
