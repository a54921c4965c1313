package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope

/** 加载设备策略（每日限额 + 黑名单时间段 + 护眼模式） */
internal class LoadParentPolicyTask(
    private val childDeviceId: String,
    private val dailyLimit: MutableIntState,
    private val blockedStartHour: MutableIntState,
    private val blockedStartMinute: MutableIntState,
    private val blockedEndHour: MutableIntState,
    private val blockedEndMinute: MutableIntState,
    private val eyeRestInterval: MutableState<Int?>,
    private val eyeRestRest: MutableState<Int?>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The policy is fetched by device id alone, without the family code the other loads send.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val resp = RetrofitClient.apiService.getDevicePolicy(childDeviceId)
            if (resp.isSuccessful) {
                val body = resp.body()
                val policy = body?.policy
                // All seven fields are written only when a policy object exists; otherwise, and on
                // any exception, every value keeps what it had before.
                if (policy != null) {
                    dailyLimit.intValue = policy.dailyLimitMinutes
                    // Blocked start and end are split into hour and minute states, e.g. 21:30
                    // becomes hour 21 and minute 30.
                    blockedStartHour.intValue = policy.blockedStart.hour
                    blockedStartMinute.intValue = policy.blockedStart.minute
                    blockedEndHour.intValue = policy.blockedEnd.hour
                    blockedEndMinute.intValue = policy.blockedEnd.minute
                    eyeRestInterval.value = policy.eyeRestIntervalMinutes
                    eyeRestRest.value = policy.eyeRestRestMinutes
                }
            }
        } catch (_: Exception) {
            // 忽略错误，保留当前值
        }
    }
}
