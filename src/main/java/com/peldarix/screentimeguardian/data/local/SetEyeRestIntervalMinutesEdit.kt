/*
 * Edit transform that stores the eye-rest interval in minutes exactly as given, with no range
 * check on the value.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetEyeRestIntervalMinutesEdit(
    private val minutes: Int
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_EYE_REST_INTERVAL_MINUTES] = minutes
    }
}
