/*
 * Turns the Preferences DataStore flow into a String stream. Each collect subscribes upstream
 * afresh and passes every snapshot to BaseUrlFlowCollector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BaseUrlFlow(private val flow: Flow<Preferences>) : Flow<String> {
    suspend override fun collect(collector: FlowCollector<String>) {
        flow.collect(BaseUrlFlowCollector(collector))
    }
}
