/*
 * Each collect subscribes to the upstream preferences flow and routes snapshots through a
 * LineEnhancerEnabledCollector, so the enhancer reads as on until a false value is stored.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the full preferences snapshot to [PreferencesStore.Keys.LINE_ENHANCER_ENABLED]. */
class LineEnhancerEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(LineEnhancerEnabledCollector(collector))
    }
}
