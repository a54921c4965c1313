/*
 * Edit transform that stores the role string as given, replacing any earlier role without checking
 * its value.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetRoleEdit(
    private val role: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.set(AppPreferences.KEY_ROLE, role)
    }
}
