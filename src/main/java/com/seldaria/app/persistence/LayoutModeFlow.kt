/*
 * Adapts a Preferences flow into a String? flow, collecting it through a fresh LayoutModeCollector
 * so each snapshot emits once, including repeated values.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LayoutModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LayoutModeCollector(collector))
    }
}
