/*
 * Runs the unlock request off the caller's thread and reports failures to the user. requestUnlock
 * runs on Dispatchers.IO, and any Exception it throws appears here as a short toast that carries
 * the exception message.
 */
package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun launchUnlock(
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
    eyeRestRestMinutes: MutableIntState,
    saving: MutableState<Boolean>
) {
    // Only Exception subclasses are caught. The toast is built after withContext has returned to
    // the caller's context.
    try {
        withContext(Dispatchers.IO) {
            requestUnlock(
                deviceId,
                preferences,
                controlledPackages,
                selectedExtendMinutes,
                dailyLimit,
                blockedStartHour,
                blockedStartMinute,
                blockedEndHour,
                blockedEndMinute,
                eyeRestIntervalMinutes,
                eyeRestRestMinutes,
                context
            )
        }
    } catch (e: Exception) {
        Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // This runs after the request completes and after a caught Exception, so the flag that
    // onUnlockClick set is cleared in both cases.
    saving.value = false
}
