/*
 * Persists the last-used tuning id through the application-context preferences store.
 */
package com.seldaria.app

import com.seldaria.app.persistence.PreferencesStore

suspend fun saveLastTuningId(activity: MainActivity, id: String) {
    val prefs = PreferencesStore.getInstance(activity.applicationContext)
    prefs.setLastTuningId(id)
}
