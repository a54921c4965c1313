package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastUsageSecondsCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Missing or non-numeric text becomes 0; e.g. "42" gives 42, "abc" or "99999999999" gives
        // 0.
        collector.emit(value[AppPreferences.KEY_LAST_USAGE_SECONDS]?.toIntOrNull() ?: 0)
    }
}
