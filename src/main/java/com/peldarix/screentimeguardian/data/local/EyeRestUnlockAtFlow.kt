/*
 * Turns the Preferences DataStore flow into a Long stream. Each collect subscribes upstream afresh
 * and passes every snapshot to EyeRestUnlockAtCollector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EyeRestUnlockAtFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(EyeRestUnlockAtCollector(collector))
    }
}
