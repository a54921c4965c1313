/*
 * Turns the Preferences DataStore flow into a stream of package-name sets. Each collect subscribes
 * upstream afresh and passes snapshots to ControlledPackagesCollector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ControlledPackagesFlow(private val upstream: Flow<Preferences>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(ControlledPackagesCollector(collector))
    }
}
