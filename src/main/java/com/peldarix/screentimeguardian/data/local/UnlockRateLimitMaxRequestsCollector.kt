/*
 * Maps each Preferences snapshot to the unlock rate limit's maximum request count for the wrapped
 * collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Named collector type for UnlockRateLimitMaxRequestsFlow
class UnlockRateLimitMaxRequestsCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key falls back to the AppPreferences default, so downstream never sees null.
        collector.emit(value[AppPreferences.KEY_UNLOCK_RATE_LIMIT_MAX_REQUESTS] ?: AppPreferences.DEFAULT_UNLOCK_RATE_LIMIT_MAX_REQUESTS)
    }
}
