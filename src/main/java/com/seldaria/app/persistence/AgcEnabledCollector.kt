/*
 * Passes each preferences snapshot on to the wrapped collector as its AGC flag, reading true when
 * the key is absent.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AgcEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesStore.Keys.AGC_ENABLED] ?: true)
    }
}
