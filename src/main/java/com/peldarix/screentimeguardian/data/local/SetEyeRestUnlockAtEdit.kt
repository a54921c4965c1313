/*
 * Edit transform that stores the eye-rest unlock time as given; zero is written rather than
 * removed, unlike the session edit.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetEyeRestUnlockAtEdit(
    private val timestamp: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_EYE_REST_UNLOCK_AT] = timestamp
    }
}
