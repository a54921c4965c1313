/*
 * Turns the Preferences DataStore flow into a String stream. Each collect subscribes upstream
 * afresh and passes snapshots to FamilyCodeCollector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FamilyCodeFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(FamilyCodeCollector(collector))
    }
}
