package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the Preferences DataStore flow to the eye-rest rest duration; null when the key is unset.
class EyeRestRestMinutesFlow(private val upstream: Flow<Preferences>) : Flow<Int?> {
    /**
     * Each collect re-subscribes upstream; nothing is cached, so the latest stored rest duration
     * always flows through.
     */
    override suspend fun collect(collector: FlowCollector<Int?>) {
        // Rest minutes are stored with no range check, so zero or negative values may be in the
        // store.
        upstream.collect(EyeRestRestMinutesCollector(collector))
    }
}
