/*
 * Each collect subscribes to the upstream preferences flow through an InputGainCollector, so
 * downstream receives one gain value per snapshot, even when only another key changed.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the full preferences snapshot to [PreferencesStore.Keys.INPUT_GAIN_DB]. */
class InputGainFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(InputGainCollector(collector))
    }
}
