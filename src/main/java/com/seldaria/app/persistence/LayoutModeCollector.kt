/*
 * Emits the LAYOUT_MODE entry of every Preferences snapshot downstream, passing null through when
 * the key has never been written.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LayoutModeCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesStore.Keys.LAYOUT_MODE])
    }
}
