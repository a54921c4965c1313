/*
 * Builds and sends an unlock policy for one device, then refreshes the stored policy. The
 * selection lists the controlled packages. The policy comes from buildPolicy with forceLocked
 * false and an unlockUntil timestamp. The PUT response and an optional refreshed GET response are
 * then handed to showUnlockResult on the main dispatcher.
 */
package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.peldarix.screentimeguardian.data.api.PutPolicyBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestUnlock(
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
    context: Context
) {
    // The package set is copied into a list when this runs, so later changes to the state do not
    // affect this request.
    val sel = mapOf(
        "packages" to controlledPackages.value.toList(),
        "source" to "android"
    )
    // The unlock lasts for the selected number of minutes from now
    val until = Instant.now()
        .plusSeconds(selectedExtendMinutes.intValue * 60L)
        .toString()
    val api = RetrofitClient.apiService
    // The PUT carries until as unlockUntil. For example, 15 selected minutes gives now plus 900
    // seconds, written by Instant.toString as an ISO-8601 UTC string ending in Z. An exception
    // thrown here propagates to launchUnlock.
    val resp = api.putDevicePolicy(
        deviceId,
        PutPolicyBody(
            selection = sel,
            policy = buildPolicy(
                dailyLimit,
                blockedStartHour,
                blockedStartMinute,
                blockedEndHour,
                blockedEndMinute,
                eyeRestIntervalMinutes,
                eyeRestRestMinutes,
                forceLocked = false,
                unlockUntil = until
            )
        )
    )
    // Eye-rest state is cleared once the PUT succeeds, before the refresh, so a failed refresh
    // still leaves it cleared. A refresh that throws counts as a failed refresh.
    val updated = if (resp.isSuccessful) {
        preferences.clearEyeRestState()
        runCatching { RetrofitClient.apiService.getDevicePolicy(deviceId) }.getOrNull()
    } else null
    // Toasts are shown from the main thread, so handling of the result switches back from IO here.
    withContext(Dispatchers.Main) {
        showUnlockResult(resp, updated, context, preferences)
    }
}
