package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.api.PolicyPayload
import com.peldarix.screentimeguardian.data.api.PutPolicyBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.api.TimeComponents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Uploads the rules to the server, keeping the existing app selection, then clears the saving flag.
internal class SaveParentRulesTask(
    private val childDeviceId: String,
    private val dailyLimit: MutableIntState,
    private val blockedStartHour: MutableIntState,
    private val blockedStartMinute: MutableIntState,
    private val blockedEndHour: MutableIntState,
    private val blockedEndMinute: MutableIntState,
    private val eyeRestInterval: MutableState<Int?>,
    private val eyeRestRest: MutableState<Int?>,
    private val context: Context,
    private val saving: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // All request work and its toasts happen inside this one IO block, and the rule states are
        // read here off the main thread.
        withContext(Dispatchers.IO) {
            try {
                // The current policy is fetched only to reuse its selection. Its limits and times
                // are replaced by the edited values.
                val existing = RetrofitClient.apiService.getDevicePolicy(childDeviceId)
                // A failed fetch uploads nothing and reports its status, so the selection held on
                // the server is kept; a fetch with no selection falls back to an empty list.
                val selection = existing.takeIf { it.isSuccessful }?.body()?.selection
                    ?: mapOf("packages" to emptyList<String>(), "source" to "android")

                // The daily limit goes out in minutes as edited; the force lock is always sent as
                // released.
                val payload = PolicyPayload(
                    dailyLimitMinutes = dailyLimit.intValue,
                    blockedStart = TimeComponents(
                        blockedStartHour.intValue,
                        blockedStartMinute.intValue,
                    ),
                    blockedEnd = TimeComponents(
                        blockedEndHour.intValue,
                        blockedEndMinute.intValue,
                    ),
                    forceLocked = false,
                    null,
                    eyeRestInterval.value,
                    eyeRestRest.value,
                )

                // Reusing the failed fetch response skips the PUT and reports the fetch's status
                // code through the same toast branch.
                val response = if (!existing.isSuccessful) existing else RetrofitClient.apiService.putDevicePolicy(
                    childDeviceId,
                    PutPolicyBody(payload, selection),
                )
                // Toasts must be shown on the main thread, hence the switch back from IO.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        Toast.makeText(context, "规则已保存", Toast.LENGTH_SHORT).show()
                    } else {
                        // A non-success HTTP status does not throw; it lands here with its code
                        // rather than in the catch.
                        Toast.makeText(context, "保存失败: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Catches network and parsing failures from either call, so the saving flag below
                // is still cleared.
                withContext(Dispatchers.Main) {
                    // A null exception message is printed as the text null.
                    Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // This is outside the IO block and after the catch, so the flag clears on success, HTTP
        // error and caught exception alike. It is written on the caller's dispatcher.
        saving.value = false
    }
}
