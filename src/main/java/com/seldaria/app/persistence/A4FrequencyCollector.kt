/*
 * Reads the A4 frequency key from each Preferences snapshot and emits it downstream as a Float,
 * falling back to 440f when the key is unset.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class A4FrequencyCollector(
    private val downstream: FlowCollector<Float>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesStore.Keys.A4_FREQUENCY] ?: 440f)
    }
}
