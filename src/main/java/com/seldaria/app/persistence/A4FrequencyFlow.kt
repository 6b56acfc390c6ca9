/*
 * Adapts a Preferences flow into a Float flow, routing every collection through a new
 * A4FrequencyCollector, so each upstream snapshot produces one emission, repeats included.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class A4FrequencyFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(A4FrequencyCollector(collector))
    }
}
