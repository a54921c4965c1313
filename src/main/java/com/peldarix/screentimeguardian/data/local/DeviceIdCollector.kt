package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DeviceIdCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing device id key emits an empty string rather than null or skipping the snapshot.
        collector.emit(value[AppPreferences.KEY_DEVICE_ID].orEmpty())
    }
}
