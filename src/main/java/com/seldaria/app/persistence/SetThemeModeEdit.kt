/*
 * Writes the given theme mode string under the theme-mode key that ThemeModeCollector reads back.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetThemeModeEdit(private val mode: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.THEME_MODE] = mode
    }
}
