/*
 * Reads the first-install timestamp inside a preferences edit, or stores the current time when it
 * is absent, and passes the value out through the shared AtomicReference because the suspend block
 * returns Unit.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences
import java.util.concurrent.atomic.AtomicReference

internal class AppPreferencesGetOrSetFirstInstallDateClosure2(
    private val result: AtomicReference<Long?>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val stored = preferences[AppPreferences.KEY_FIRST_INSTALL_DATE]
        if (stored != null) {
            // An unparsable stored value is left in place; the current time is reported instead.
            result.set(stored.toLongOrNull() ?: System.currentTimeMillis())
        } else {
            val now = System.currentTimeMillis()
            // Saved as decimal text, which the branch above parses back with toLongOrNull on later
            // calls.
            preferences[AppPreferences.KEY_FIRST_INSTALL_DATE] = now.toString()
            result.set(now)
        }
    }
}
