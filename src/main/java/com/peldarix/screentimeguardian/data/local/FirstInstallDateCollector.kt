package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FirstInstallDateCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    /**
     * Example: "1700000000000" becomes 1700000000000, while "abc" or an absent key both become 0.
     */
    override suspend fun emit(value: Preferences) {
        // Stored as a string; missing or unparsable values become 0
        downstream.emit(value[AppPreferences.KEY_FIRST_INSTALL_DATE]?.toLongOrNull() ?: 0L)
    }
}
