package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ControlledPackagesCollector(private val collector: FlowCollector<Set<String>>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits an empty set, so "none stored" and "stored empty" look identical
        // downstream.
        collector.emit(value[AppPreferences.KEY_CONTROLLED_PACKAGES].orEmpty())
    }
}
