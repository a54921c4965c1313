/*
 * Turns each Preferences snapshot into the stored base URL string and forwards it to the wrapped
 * collector, one value per snapshot.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BaseUrlFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    suspend override fun emit(value: Preferences) = run {
        // A missing key emits an empty string, so downstream cannot tell an unset key from a
        // stored empty string.
        collector.emit(value[AppPreferences.KEY_BASE_URL] ?: "")
    }
}
