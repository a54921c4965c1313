package com.peldarix.screentimeguardian.ui.policy

import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope

internal class LoadChildPolicyTask internal constructor(
    private val deviceId: String,
    private val dailyLimit: androidx.compose.runtime.MutableIntState,
    private val blockedStartHour: androidx.compose.runtime.MutableIntState,
    private val blockedStartMinute: androidx.compose.runtime.MutableIntState,
    private val blockedEndHour: androidx.compose.runtime.MutableIntState,
    private val blockedEndMinute: androidx.compose.runtime.MutableIntState,
    private val eyeRestIntervalMinutes: androidx.compose.runtime.MutableIntState,
    private val eyeRestRestMinutes: androidx.compose.runtime.MutableIntState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Loads the device policy into the screen's state; on a failed response, a missing body or
     * missing policy, every field keeps its current value.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.apiService.getDevicePolicy(deviceId)
            if (response.isSuccessful) {
                response.body()?.policy?.let { policy ->
                    dailyLimit.intValue = policy.dailyLimitMinutes
                    blockedStartHour.intValue = policy.blockedStart.hour
                    blockedStartMinute.intValue = policy.blockedStart.minute
                    blockedEndHour.intValue = policy.blockedEnd.hour
                    blockedEndMinute.intValue = policy.blockedEnd.minute
                    // The eye-rest fields are nullable, so a policy without them leaves the
                    // current interval and rest values unchanged.
                    policy.eyeRestIntervalMinutes?.let { eyeRestIntervalMinutes.intValue = it }
                    policy.eyeRestRestMinutes?.let { eyeRestRestMinutes.intValue = it }
                }
            }
        } catch (e: Exception) {
            // Keep the current values when the policy can't be loaded
        }
    }
}
