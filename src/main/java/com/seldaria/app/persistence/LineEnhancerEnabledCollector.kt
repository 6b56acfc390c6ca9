/*
 * Forwards each preferences snapshot to the wrapped collector as the line enhancer flag, reading
 * true when the key was never set.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LineEnhancerEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesStore.Keys.LINE_ENHANCER_ENABLED] ?: true)
    }
}
