/*
 * Turns each Preferences snapshot from the source into its theme mode, or null when unset; every
 * collect subscribes to the source again.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(ThemeModeCollector(collector))
    }
}
