/*
 * Turns a Preferences flow into an Int flow by collecting through a new SensitivityPresetCollector
 * each time, so every upstream snapshot yields one preset value, unchanged ones included.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SensitivityPresetFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SensitivityPresetCollector(collector))
    }
}
