/*
 * Emits the stored sensitivity preset from each Preferences snapshot as an Int, substituting 2
 * when the key is missing or unset.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SensitivityPresetCollector(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesStore.Keys.SENSITIVITY_PRESET] ?: 2)
    }
}
