/*
 * Maps each Preferences snapshot to the stored server time offset in milliseconds for the
 * downstream collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Named collector type for ServerTimeOffsetMsFlow
class ServerTimeOffsetMsCollector(
    private val collector: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields 0L, meaning no offset.
        collector.emit(value[AppPreferences.KEY_SERVER_TIME_OFFSET_MS] ?: 0L)
    }
}
