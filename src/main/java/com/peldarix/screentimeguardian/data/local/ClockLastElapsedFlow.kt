/*
 * Turns the Preferences DataStore flow into a Long stream. Each collect subscribes upstream afresh
 * and passes snapshots to LastElapsedClockFlowCollector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClockLastElapsedFlow(private val flow: Flow<Preferences>) : Flow<Long> {
    suspend override fun collect(collector: FlowCollector<Long>) {
        flow.collect(LastElapsedClockFlowCollector(collector))
    }
}
