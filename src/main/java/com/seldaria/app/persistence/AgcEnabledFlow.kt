/*
 * Adapts the preferences stream into a Boolean stream: each collect subscribes upstream and routes
 * every snapshot through an AgcEnabledCollector that wraps the caller's collector.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the full preferences snapshot to [PreferencesStore.Keys.AGC_ENABLED]. */
class AgcEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AgcEnabledCollector(collector))
    }
}
