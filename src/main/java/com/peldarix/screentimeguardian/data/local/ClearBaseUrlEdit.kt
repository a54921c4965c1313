/*
 * Edit transform that removes only the stored base URL and leaves every other preference
 * untouched.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearBaseUrlEdit : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.remove(AppPreferences.KEY_BASE_URL)
    }
}
