/*
 * Edit transform that stores the clock-untrusted flag, overwriting any earlier value with the
 * given true or false.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetClockUntrustedEdit(
    private val untrusted: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_CLOCK_UNTRUSTED] = untrusted
    }
}
