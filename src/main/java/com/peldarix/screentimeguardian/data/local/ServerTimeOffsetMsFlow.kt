package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the Preferences DataStore flow to the server clock offset, defaulting to 0.
class ServerTimeOffsetMsFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    /**
     * Each collector subscribes independently; every preference change, even unrelated ones,
     * causes a re-emission here.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Writers decide the sign; SetServerTimeOffsetMsEdit stores the Long as given, in
        // milliseconds.
        upstream.collect(ServerTimeOffsetMsCollector(collector))
    }
}
