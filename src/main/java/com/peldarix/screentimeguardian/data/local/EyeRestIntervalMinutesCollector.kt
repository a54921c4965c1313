/*
 * Narrows each Preferences snapshot to the eye-rest interval entry for the wrapped collector, and
 * forwards null when the key is unset.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Named collector type for EyeRestIntervalMinutesFlow
class EyeRestIntervalMinutesCollector(
    private val collector: FlowCollector<Int?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.KEY_EYE_REST_INTERVAL_MINUTES])
    }
}
