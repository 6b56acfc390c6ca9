/*
 * Each collect subscribes to the upstream preferences flow and routes every snapshot through a
 * LastInstrumentIdCollector, so callers see null until an id is saved.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the full preferences snapshot to [PreferencesStore.Keys.LAST_INSTRUMENT_ID]. */
class LastInstrumentIdFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LastInstrumentIdCollector(collector))
    }
}
