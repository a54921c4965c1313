/*
 * Unbinds this device from its family without asking for a password, by clearing the supervision
 * lock and the stored binding, then blanking the code field and any error.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.ChildSupervisionLock

suspend fun clearFamilyBinding(
    context: Context,
    preferences: AppPreferences,
    familyCode: MutableState<String>,
    error: MutableState<String?>,
) {
    // The lock is cleared first, so the device is no longer supervised even if a later step
    // throws.
    ChildSupervisionLock.clear(context)
    preferences.clearFamilyBinding()
    setJoinFamilyCode(familyCode, "")
    setJoinError(error, null)
}
