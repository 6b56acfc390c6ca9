/*
 * Stores the on/off flag for the line enhancer as a Boolean preference, overwriting the previous
 * flag.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLineEnhancerEnabledEdit(private val enabled: Boolean) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesStore.Keys.LINE_ENHANCER_ENABLED] = enabled
    }
}
