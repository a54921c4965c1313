/*
 * Edit transform that stores a base URL with surrounding whitespace trimmed, so an entry like " x
 * " is stored as "x".
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetBaseUrlEdit(
    private val url: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_BASE_URL] = url.trim()
    }
}
