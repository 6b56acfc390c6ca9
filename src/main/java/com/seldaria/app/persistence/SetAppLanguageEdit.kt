/*
 * Stores the given language string under the app-language key of the mutable preferences passed
 * in, replacing any earlier value.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetAppLanguageEdit(private val lang: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.APP_LANGUAGE] = lang
    }
}
