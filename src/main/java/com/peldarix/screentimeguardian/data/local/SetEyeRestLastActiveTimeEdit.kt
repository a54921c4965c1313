/*
 * Edit transform that stores one eye-rest last-active timestamp as given, unlike the session edit,
 * which removes the key on zero.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetEyeRestLastActiveTimeEdit(
    private val timestamp: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_EYE_REST_LAST_ACTIVE_TIME] = timestamp
    }
}
