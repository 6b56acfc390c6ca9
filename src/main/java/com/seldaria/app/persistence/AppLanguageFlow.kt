/*
 * Turns a Preferences flow into a String? flow by collecting it through a fresh
 * AppLanguageCollector, so each snapshot yields one emission, even unchanged ones.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppLanguageFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(AppLanguageCollector(collector))
    }
}
