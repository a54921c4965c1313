package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PolicyJsonCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing policy emits an empty string, which is not valid JSON for any parser
        // downstream.
        collector.emit(value[AppPreferences.KEY_POLICY_JSON].orEmpty())
    }
}
