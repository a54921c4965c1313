/*
 * Edit transform that stores the server time offset in milliseconds; negative and zero values are
 * written as given.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetServerTimeOffsetMsEdit(
    private val offsetMs: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.set(AppPreferences.KEY_SERVER_TIME_OFFSET_MS, offsetMs)
    }
}
