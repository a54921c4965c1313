/*
 * Edit transform that writes the parent password hash, salt and hash version in one edit. The
 * three stored values therefore always belong to the same password and are never left
 * half-updated.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetParentPasswordEdit(
    private val hash: String,
    private val salt: String,
    private val version: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_PARENT_PASSWORD_HASH] = hash
        preferences[AppPreferences.KEY_PARENT_PASSWORD_SALT] = salt
        preferences[AppPreferences.KEY_PARENT_PASSWORD_HASH_VERSION] = version
    }
}
