/*
 * Edit transform that writes the unlock failure count and the lock-until time in one edit, so the
 * stored pair always matches a single update.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetUnlockFailuresEdit(
    private val count: Int,
    private val lockUntilMs: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.set(AppPreferences.KEY_UNLOCK_FAIL_COUNT, count)
        preferences.set(AppPreferences.KEY_UNLOCK_FAIL_LOCK_UNTIL, lockUntilMs)
    }
}
