/*
 * Handles a tap on the unlock action. It closes the unlock sheet, marks a save as in progress, and
 * starts launchUnlock in the given coroutine scope, passing every policy state holder through
 * unchanged. The handler returns at once, and launchUnlock sets saving back to false when the
 * request ends.
 */
package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun onUnlockClick(
    scope: CoroutineScope,
    showUnlockSheet: MutableState<Boolean>,
    saving: MutableState<Boolean>,
    context: Context,
    deviceId: String,
    preferences: AppPreferences,
    controlledPackages: State<Set<String>>,
    selectedExtendMinutes: MutableIntState,
    dailyLimit: MutableIntState,
    blockedStartHour: MutableIntState,
    blockedStartMinute: MutableIntState,
    blockedEndHour: MutableIntState,
    blockedEndMinute: MutableIntState,
    eyeRestIntervalMinutes: MutableIntState,
    eyeRestRestMinutes: MutableIntState
) {
    // Both flags are set synchronously, before the coroutine starts, so the sheet is hidden and
    // the saving state is shown before any network work begins.
    showUnlockSheet.value = false
    saving.value = true
    // The scope decides the coroutine's lifetime, so cancelling it also cancels the pending
    // unlock.
    scope.launch {
        launchUnlock(
            context = context,
            deviceId = deviceId,
            preferences = preferences,
            controlledPackages = controlledPackages,
            selectedExtendMinutes = selectedExtendMinutes,
            dailyLimit = dailyLimit,
            blockedStartHour = blockedStartHour,
            blockedStartMinute = blockedStartMinute,
            blockedEndHour = blockedEndHour,
            blockedEndMinute = blockedEndMinute,
            eyeRestIntervalMinutes = eyeRestIntervalMinutes,
            eyeRestRestMinutes = eyeRestRestMinutes,
            saving = saving
        )
    }
}
