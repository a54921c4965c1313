/*
 * Maps each Preferences snapshot to the sound feedback flag for the wrapped collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Named collector type for SoundFeedbackEnabledFlow
class SoundFeedbackEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key defaults to true, so feedback counts as enabled.
        collector.emit(value[AppPreferences.KEY_SOUND_FEEDBACK_ENABLED] ?: true)
    }
}
