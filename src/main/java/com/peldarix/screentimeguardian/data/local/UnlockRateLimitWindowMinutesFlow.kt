package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the Preferences DataStore flow to the unlock rate-limit window, defaulting to 60 minutes.
class UnlockRateLimitWindowMinutesFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    /**
     * Emits on every upstream change; consumers wanting only distinct window values must filter
     * duplicates themselves.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        // A new collect subscribes to the Preferences flow again; separate collectors never share
        // one upstream subscription.
        upstream.collect(UnlockRateLimitWindowMinutesCollector(collector))
    }
}
