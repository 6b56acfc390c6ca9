/*
 * Forwards each preferences snapshot to the wrapped collector as the last instrument id, emitting
 * null when none has been stored.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastInstrumentIdCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesStore.Keys.LAST_INSTRUMENT_ID])
    }
}
