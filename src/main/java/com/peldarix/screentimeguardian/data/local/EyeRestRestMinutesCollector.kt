/*
 * Passes the eye-rest rest-minutes entry of every incoming Preferences snapshot downstream, and
 * forwards null rather than a default when it is unset.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Named collector type for EyeRestRestMinutesFlow
class EyeRestRestMinutesCollector(
    private val collector: FlowCollector<Int?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.KEY_EYE_REST_REST_MINUTES])
    }
}
