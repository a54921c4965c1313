/*
 * Edit transform that stores the device ID, replacing any earlier value; an empty string is stored
 * as is.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetDeviceIdEdit(
    private val deviceId: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_DEVICE_ID] = deviceId
    }
}
