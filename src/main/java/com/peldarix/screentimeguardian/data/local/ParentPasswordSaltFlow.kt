/*
 * Turns the Preferences DataStore flow into a String stream of the salt. Each collect subscribes
 * upstream afresh and passes snapshots to PasswordSaltCollector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParentPasswordSaltFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PasswordSaltCollector(collector))
    }
}
