/*
 * Edit transform that replaces only the parent password hash, leaving the stored salt and hash
 * version as they were.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetParentPasswordHashEdit(
    private val hash: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_PARENT_PASSWORD_HASH] = hash
    }
}
