/*
 * Switches the device back to the parent role only when the supervision lock allows a child choice
 * to be undone, dropping any family binding first.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import androidx.compose.runtime.MutableState

import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.ChildSupervisionLock

/**
 * Parent section — selects Parent role.
 */
suspend fun selectParentRole(
    context: Context,
    preferences: AppPreferences,
    onRoleSelect: (String) -> Unit,
    cooling: MutableState<Boolean>
) {
    // When the lock refuses, nothing is cleared or recorded and the cooling flag keeps its value.
    if (!ChildSupervisionLock.undoMisselection(context)) return
    preferences.clearFamilyBinding()
    preferences.setRole("parent")
    onRoleSelect("parent")
    // Hides the undo hint once the switch has gone through.
    cooling.value = false
}
