/*
 * Edit transform that writes all three eye-rest session timestamps in a single edit. Each key is
 * either set or removed, so an earlier session leaves no stale entry.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetEyeRestSessionEdit(
    private val sessionStartMs: Long,
    private val lastSeenMs: Long,
    private val unlockAtMs: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A value of 0 clears the stored entry.
        if (sessionStartMs != 0L) {
            // For example, arguments (5000, 0, 9000) store last-active 5000 and unlock-at 9000,
            // and remove last-seen; (0, 0, 0) removes all three keys.
            preferences[AppPreferences.KEY_EYE_REST_LAST_ACTIVE_TIME] = sessionStartMs
        } else {
            preferences.remove(AppPreferences.KEY_EYE_REST_LAST_ACTIVE_TIME)
        }
        if (lastSeenMs != 0L) {
            preferences[AppPreferences.KEY_EYE_REST_LAST_SEEN] = lastSeenMs
        } else {
            preferences.remove(AppPreferences.KEY_EYE_REST_LAST_SEEN)
        }
        if (unlockAtMs != 0L) {
            preferences[AppPreferences.KEY_EYE_REST_UNLOCK_AT] = unlockAtMs
        } else {
            preferences.remove(AppPreferences.KEY_EYE_REST_UNLOCK_AT)
        }
    }
}
