/*
 * Persists the chosen guitar orientation by its key, using the preferences store for the
 * application context.
 */
package com.seldaria.app

import com.seldaria.app.models.GuitarOrientation
import com.seldaria.app.persistence.PreferencesStore

suspend fun saveGuitarOrientation(activity: MainActivity, orientation: GuitarOrientation) {
    val prefs = PreferencesStore.getInstance(activity.applicationContext)
    prefs.setGuitarOrientation(orientation.key)
}
