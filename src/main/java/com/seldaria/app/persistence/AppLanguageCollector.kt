/*
 * Emits the APP_LANGUAGE entry of each Preferences snapshot downstream unchanged, so collectors
 * receive null whenever no language has been stored yet.
 */
package com.seldaria.app.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AppLanguageCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesStore.Keys.APP_LANGUAGE])
    }
}
