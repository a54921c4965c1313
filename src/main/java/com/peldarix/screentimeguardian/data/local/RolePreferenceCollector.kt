package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RolePreferenceCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing role key emits an empty string, never null, so downstream always receives a
        // value.
        collector.emit(value[AppPreferences.KEY_ROLE].orEmpty())
    }
}
