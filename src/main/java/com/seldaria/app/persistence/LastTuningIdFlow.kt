/*
 * Collecting this subscribes to the upstream preferences flow through a LastTuningIdCollector,
 * yielding one id or null per snapshot, including snapshots where only other keys changed.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the full preferences snapshot to [PreferencesStore.Keys.LAST_TUNING_ID]. */
class LastTuningIdFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LastTuningIdCollector(collector))
    }
}
