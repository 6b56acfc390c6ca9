/*
 * Writes the given layout mode string to its preference key when invoked with mutable preferences.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLayoutModeEdit(private val mode: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.LAYOUT_MODE] = mode
    }
}
