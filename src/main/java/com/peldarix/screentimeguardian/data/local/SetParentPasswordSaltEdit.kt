/*
 * Edit transform that replaces only the parent password salt, leaving the stored hash and hash
 * version as they were.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetParentPasswordSaltEdit(
    private val salt: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_PARENT_PASSWORD_SALT] = salt
    }
}
