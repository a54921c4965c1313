/*
 * Leaves the family on this device. It clears the child supervision lock, then the family binding,
 * and also clears the stored parent password only when needsPassword is true.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.ChildSupervisionLock

private class ExitFamilyTask(
    private val context: Context,
    private val preferences: AppPreferences,
    private val needsPassword: Boolean
) {
    suspend operator fun invoke() {
        // The steps run in sequence, so if one throws, the later ones are skipped.
        ChildSupervisionLock.clear(context)
        preferences.clearFamilyBinding()
        if (needsPassword) {
            preferences.clearParentPassword()
        }
    }
}

/** Leaves the family on this phone (see ExitFamilyTask). */
internal suspend fun applyExitFamily(context: Context, preferences: AppPreferences, needsPassword: Boolean) =
    ExitFamilyTask(context, preferences, needsPassword)()
