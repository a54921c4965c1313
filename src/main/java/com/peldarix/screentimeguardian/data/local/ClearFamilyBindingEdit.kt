/*
 * Edit transform that removes the device ID, family ID and family code together. Role, policy and
 * password entries stay stored.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearFamilyBindingEdit : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.remove(AppPreferences.KEY_DEVICE_ID)
        preferences.remove(AppPreferences.KEY_FAMILY_ID)
        preferences.remove(AppPreferences.KEY_FAMILY_CODE)
    }
}
