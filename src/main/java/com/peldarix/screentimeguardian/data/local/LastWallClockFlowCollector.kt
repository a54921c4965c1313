/*
 * Forwards the stored last wall-clock reading from each Preferences snapshot to the wrapped Long
 * collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastWallClockFlowCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    suspend override fun emit(value: Preferences) = run {
        // A missing value falls back to 0L, and each snapshot yields exactly one emission,
        // duplicates included.
        collector.emit(value[AppPreferences.KEY_CLOCK_LAST_WALL] ?: 0L)
    }
}
