/*
 * A Flow<Int> that, when collected, collects the Preferences flow through an
 * UnlockFailCountFlowCollector wrapping the caller's collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnlockFailCountFlow(private val flow: Flow<Preferences>) : Flow<Int> {
    suspend override fun collect(collector: FlowCollector<Int>) {
        flow.collect(UnlockFailCountFlowCollector(collector))
    }
}
