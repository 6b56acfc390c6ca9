package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/** Maps each Preferences snapshot to its stored theme mode, null when not set. */
class ThemeModeCollector<T>(private val downstream: FlowCollector<String?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if upstream emits anything but Preferences; an unset
        // key emits null.
        downstream.emit((value as Preferences)[PreferencesStore.Keys.THEME_MODE])
    }
}
