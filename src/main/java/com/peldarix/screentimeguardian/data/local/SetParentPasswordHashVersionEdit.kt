/*
 * Edit transform that replaces only the parent password hash version, leaving the stored hash and
 * salt as they were.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetParentPasswordHashVersionEdit(
    private val version: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_PARENT_PASSWORD_HASH_VERSION] = version
    }
}
