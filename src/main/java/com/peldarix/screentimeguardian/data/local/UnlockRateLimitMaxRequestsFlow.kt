package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the Preferences DataStore flow to the unlock rate-limit max requests, defaulting to 3.
class UnlockRateLimitMaxRequestsFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    /**
     * Re-emits on every preference write, including writes to unrelated keys, so duplicates of the
     * same value can arrive.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Every collect starts a fresh upstream collection, so nothing is shared or cached between
        // collectors.
        upstream.collect(UnlockRateLimitMaxRequestsCollector(collector))
    }
}
