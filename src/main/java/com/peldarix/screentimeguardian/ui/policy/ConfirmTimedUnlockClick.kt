package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.PutPolicyBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.google.gson.Gson
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 解锁确认按钮的点击处理。
 *
 * 数据流：
 * 1. 构建 packages(已存在) + temporaryUnlockUntil(当前时间 + 选定分钟数)
 * 2. 提交策略
 * 3. 成功后重新获取策略并刷新本地缓存
 * 4. 切回主线程展示结果 Toast
 */
internal class ConfirmTimedUnlockClick(
    private val scope: CoroutineScope,
    private val showUnlockSheet: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val context: Context,
    private val deviceId: String,
    private val controlledPackages: State<Set<String>>,
    private val selectedExtendMinutes: MutableIntState,
    private val dailyLimit: MutableIntState,
    private val blockedStartHour: MutableIntState,
    private val blockedStartMinute: MutableIntState,
    private val blockedEndHour: MutableIntState,
    private val blockedEndMinute: MutableIntState,
    private val eyeRestIntervalMinutes: MutableIntState,
    private val eyeRestRestMinutes: MutableIntState,
    private val preferences: AppPreferences
) : () -> Unit {
    override fun invoke() {
        // These are set synchronously on click, before any network work, so the sheet closes and
        // saving starts at once.
        showUnlockSheet.value = false
        saving.value = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val body = mapOf(
                        "packages" to controlledPackages.value.toList(),
                        "source" to "android"
                    )
                    // 通过 temporaryUnlockUntil 实现临时解锁：当前时间 + 选定分钟数
                    val unlockUntil = Instant.now().plusSeconds(selectedExtendMinutes.intValue * 60L).toString()
                    val putBody = PutPolicyBody(
                        buildPolicy(
                            dailyLimit,
                            blockedStartHour,
                            blockedStartMinute,
                            blockedEndHour,
                            blockedEndMinute,
                            eyeRestIntervalMinutes,
                            eyeRestRestMinutes,
                            false,
                            unlockUntil
                        ),
                        body
                    )
                    val resp = RetrofitClient.apiService.putDevicePolicy(deviceId, putBody)

                    // The policy is fetched again only after the PUT succeeds. Otherwise `updated`
                    // stays null, and the failure branch below reports the PUT's status code.
                    val updated = if (resp.isSuccessful) {
                        RetrofitClient.apiService.getDevicePolicy(deviceId)
                    } else null

                    // 回到主线程展示结果
                    withContext(Dispatchers.Main) {
                        if (resp.isSuccessful && updated != null && updated.isSuccessful) {
                            val policy = updated.body()
                            if (policy != null) {
                                // The local cache is overwritten only when the GET returned a
                                // body. A null body still shows the success toast and leaves the
                                // old cache.
                                preferences.setPolicyJson(Gson().toJson(policy))
                            }
                            Toast.makeText(context, context.getString(R.string.unlock), Toast.LENGTH_SHORT).show()
                        } else if (!resp.isSuccessful) {
                            Toast.makeText(context, "解锁失败: ${resp.code()}", Toast.LENGTH_SHORT).show()
                        } else {
                            // Reached only when the PUT succeeded but the follow-up GET failed, so
                            // the unlock is on the server while the cached policy is stale.
                            Toast.makeText(context, "解锁成功，但本地策略刷新失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                // This runs outside the IO and Main blocks, in the scope's own context. It catches
                // errors from either request and from the result branch.
                Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            // This is reached after both the normal and the caught-exception paths, so `saving` is
            // cleared either way.
            saving.value = false
        }
    }
}
