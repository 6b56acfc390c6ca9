/*
 * Forwards each preferences snapshot to the wrapped collector as the last tuning id, or null when
 * that key is absent.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastTuningIdCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesStore.Keys.LAST_TUNING_ID])
    }
}
