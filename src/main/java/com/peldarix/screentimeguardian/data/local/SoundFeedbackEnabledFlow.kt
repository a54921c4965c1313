package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the Preferences DataStore flow to the sound-feedback setting, defaulting to enabled.
class SoundFeedbackEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    /**
     * Collection lasts as long as the upstream flow does, re-emitting whenever any preference
     * changes.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A missing key reads as enabled, so ClearAllEdit turns sound feedback back on.
        upstream.collect(SoundFeedbackEnabledCollector(collector))
    }
}
