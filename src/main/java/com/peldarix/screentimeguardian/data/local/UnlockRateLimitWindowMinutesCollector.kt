/*
 * Maps each Preferences snapshot to the unlock rate limit window length in minutes for the wrapped
 * collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Named collector type for UnlockRateLimitWindowMinutesFlow
class UnlockRateLimitWindowMinutesCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key uses the AppPreferences default, so downstream never sees null.
        collector.emit(value[AppPreferences.KEY_UNLOCK_RATE_LIMIT_WINDOW_MINUTES] ?: AppPreferences.DEFAULT_UNLOCK_RATE_LIMIT_WINDOW_MINUTES)
    }
}
