/*
 * Persists a sensitivity preset as its integer code, the same value the engine receives.
 */
package com.seldaria.app

import com.seldaria.app.persistence.PreferencesStore

suspend fun saveSensitivityPreset(activity: MainActivity, preset: SensitivityPreset) {
    val prefs = PreferencesStore.getInstance(activity.applicationContext)
    prefs.setSensitivityPreset(preset.code)
}
