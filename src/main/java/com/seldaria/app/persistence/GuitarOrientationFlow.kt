/*
 * Exposes guitar orientation as a String? flow by wrapping each collection of the Preferences
 * upstream in a new GuitarOrientationCollector, so equal values are not filtered out.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GuitarOrientationFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(GuitarOrientationCollector(collector))
    }
}
