/*
 * Turns the Preferences DataStore flow into a Boolean stream. Each collect subscribes upstream
 * afresh and passes snapshots to ClockUntrustedFlowCollector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClockUntrustedFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    suspend override fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ClockUntrustedFlowCollector(collector))
    }
}
