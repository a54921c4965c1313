/*
 * Turns each Preferences snapshot into the stored last elapsed-clock reading and emits it to the
 * wrapped Long collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastElapsedClockFlowCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    suspend override fun emit(value: Preferences) = run {
        // An unset key emits 0L, so a stored zero and no value look alike.
        collector.emit(value[AppPreferences.KEY_CLOCK_LAST_ELAPSED] ?: 0L)
    }
}
