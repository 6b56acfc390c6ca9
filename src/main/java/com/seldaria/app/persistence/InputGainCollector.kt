/*
 * Forwards each preferences snapshot to the wrapped collector as the input gain in dB, or 0f when
 * that key is unset.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class InputGainCollector(
    private val collector: FlowCollector<Float>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesStore.Keys.INPUT_GAIN_DB] ?: 0f)
    }
}
