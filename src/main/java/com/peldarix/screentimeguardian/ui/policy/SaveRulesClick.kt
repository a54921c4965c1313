package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.peldarix.screentimeguardian.data.api.PutPolicyBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Click handler that saves this device's rules to the server, then caches the policy the server
 * returns in local preferences.
 */
internal class SaveRulesClick(
    private val deviceId: String,
    private val context: Context,
    private val noPolicyYet: String,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val controlledPackages: State<Set<String>>,
    private val dailyLimit: MutableIntState,
    private val blockedStartHour: MutableIntState,
    private val blockedStartMinute: MutableIntState,
    private val blockedEndHour: MutableIntState,
    private val blockedEndMinute: MutableIntState,
    private val eyeRestIntervalMinutes: MutableIntState,
    private val eyeRestRestMinutes: MutableIntState,
    private val preferences: AppPreferences,
    private val savePolicyStr: String,
) : () -> Unit {
    /**
     * This handler sends the locally held package set as the selection rather than fetching the
     * server's copy first.
     */
    override fun invoke() {
        // No device id means there is nothing to save against, so only a short toast is shown and
        // no request is sent.
        if (deviceId.isEmpty()) {
            Toast.makeText(context, noPolicyYet, Toast.LENGTH_SHORT).show()
            return
        }

        // Set before the launch so the busy flag is on while the request is in flight; it is
        // cleared at the end of the coroutine.
        saving.value = true
        // Exceptions in the launched block are caught inside it, so the flag write after the catch
        // still runs.
        scope.launch {
            try {
                // The catch below runs on the scope's dispatcher, outside IO, so its toast needs
                // no dispatcher switch.
                withContext(Dispatchers.IO) {
                    // The controlled package set goes out as a list alongside the built policy,
                    // tagged with an "android" source.
                    val policyPatchBody = mapOf(
                        "packages" to controlledPackages.value.toList(),
                        "source" to "android",
                    )
                    // The state holders are passed to buildPolicy, which reads their current
                    // values. The last two arguments are always false and null from this handler.
                    val putResponse = RetrofitClient.apiService.putDevicePolicy(
                        deviceId,
                        PutPolicyBody(
                            buildPolicy(
                                dailyLimit,
                                blockedStartHour,
                                blockedStartMinute,
                                blockedEndHour,
                                blockedEndMinute,
                                eyeRestIntervalMinutes,
                                eyeRestRestMinutes,
                                false,
                                null,
                            ),
                            policyPatchBody,
                        ),
                    )
                    // On a failed save, the error is shown on the main thread and the local policy
                    // is not touched.
                    if (!putResponse.isSuccessful) {
                        // The toast gets putResponse, so it shows this request's status code, for
                        // example 保存失败: 403.
                        withContext(
                            Dispatchers.Main,
                            SaveFailedToast(context, putResponse),
                        )
                        // Leaves only the IO block, so the coroutine still goes on to clear the
                        // busy flag.
                        return@withContext
                    }

                    // 保存成功后重新拉取一次，把后端返回的策略写入本地
                    val refreshed = runCatching { RetrofitClient.apiService.getDevicePolicy(deviceId) }.getOrNull()
                    // If the refresh fails, throws or has an empty body, the local copy stays as it
                    // was, but the save is still reported as done.
                    if (refreshed?.isSuccessful == true) {
                        // runCatching turns a thrown refresh into null, so a refresh failure never
                        // reaches the outer catch and never changes the save toast.
                        refreshed.body()?.let {
                            preferences.setPolicyJson(Gson().toJson(it))
                        }
                    }
                    // Shown after the local write above, so the success toast comes after any
                    // cache update.
                    withContext(
                        Dispatchers.Main,
                        SaveSucceededToast(context, savePolicyStr),
                    )
                }
            } catch (e: Exception) {
                // Any exception from either request lands here, and its message is appended to the
                // network error toast.
                Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            // Runs after both the success path and the caught-error path.
            saving.value = false
        }
    }
}
