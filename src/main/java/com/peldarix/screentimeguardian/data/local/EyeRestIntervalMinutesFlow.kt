package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the Preferences DataStore flow to the eye-rest interval; null when the key is unset.
class EyeRestIntervalMinutesFlow(private val upstream: Flow<Preferences>) : Flow<Int?> {
    /**
     * Cold flow: each collect call starts a fresh collection of the upstream DataStore flow, so
     * every collector sees every emission.
     */
    override suspend fun collect(collector: FlowCollector<Int?>) {
        // SetEyeRestIntervalMinutesEdit stores any Int with no range check, so collectors cannot
        // assume a positive interval.
        upstream.collect(EyeRestIntervalMinutesCollector(collector))
    }
}
