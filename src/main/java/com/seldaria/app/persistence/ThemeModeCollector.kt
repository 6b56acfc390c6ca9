package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/** Maps each Preferences snapshot to its stored theme mode, null when not set. */
class ThemeModeCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key emits null.
        downstream.emit(value[PreferencesStore.Keys.THEME_MODE])
    }
}
