package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.peldarix.screentimeguardian.data.api.PutPolicyBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Instant-lock action for the child's rule settings: uploads the current limits, blocked window,
 * eye-rest timing and controlled packages with the device force-locked.
 */
internal class InstantLockClick(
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
) : () -> Unit {
    override fun invoke() {
        // An empty device id means no policy exists yet; nothing is sent and the saving flag stays
        // untouched.
        if (deviceId.isEmpty()) {
            Toast.makeText(context, noPolicyYet, Toast.LENGTH_SHORT).show()
            return
        }
        // Set before launching so the UI reflects the pending save; it is cleared after the
        // try/catch whether the request succeeded or threw.
        saving.value = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Snapshot of the controlled set taken at send time; later edits are not
                    // included in this upload.
                    val monitoredApps = controlledPackages.value.toList()
                    val response = RetrofitClient.apiService.putDevicePolicy(
                        deviceId,
                        PutPolicyBody(
                            policy = buildPolicy(
                                dailyLimit, blockedStartHour, blockedStartMinute, blockedEndHour,
                                blockedEndMinute, eyeRestIntervalMinutes, eyeRestRestMinutes, forceLocked = true, null
                            ),
                            selection = mapOf("packages" to monitoredApps, "source" to "android")
                        )
                    )
                    // Re-read the stored policy only after a successful upload; a refresh that throws
                    // counts as a failed refresh.
                    val refreshed = if (response.isSuccessful) {
                        runCatching { RetrofitClient.apiService.getDevicePolicy(deviceId) }.getOrNull()
                    } else null

                    // Results are handed to the main thread so toasts and preference writes happen
                    // on the UI thread.
                    withContext(
                        Dispatchers.Main,
                        ReportLockResult(response, refreshed, context, preferences)
                    )
                }
            } catch (e: Exception) {
                // Runs on the launching scope's dispatcher, not the IO context, since the
                // exception escapes withContext.
                Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            saving.value = false
        }
    }
}
