/*
 * Forwards the GUITAR_ORIENTATION entry of every Preferences snapshot to the downstream collector,
 * emitting null while the key is absent from the preferences.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GuitarOrientationCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesStore.Keys.GUITAR_ORIENTATION])
    }
}
