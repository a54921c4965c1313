/*
 * Edit transform that writes the unlock rate limit (maximum requests and window length in minutes)
 * together in one edit, so both settings always change at the same time.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetUnlockRateLimitEdit(
    private val maxRequests: Int,
    private val windowMinutes: Int
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.set(AppPreferences.KEY_UNLOCK_RATE_LIMIT_MAX_REQUESTS, maxRequests)
        preferences.set(AppPreferences.KEY_UNLOCK_RATE_LIMIT_WINDOW_MINUTES, windowMinutes)
    }
}
