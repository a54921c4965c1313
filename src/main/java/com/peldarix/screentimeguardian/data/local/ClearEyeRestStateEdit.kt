/*
 * Edit transform that removes the three eye-rest timestamps (unlock time, last active time, last
 * seen) in one edit. The interval and rest-minute settings are kept.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearEyeRestStateEdit : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.remove(AppPreferences.KEY_EYE_REST_UNLOCK_AT)
        preferences.remove(AppPreferences.KEY_EYE_REST_LAST_ACTIVE_TIME)
        preferences.remove(AppPreferences.KEY_EYE_REST_LAST_SEEN)
    }
}
