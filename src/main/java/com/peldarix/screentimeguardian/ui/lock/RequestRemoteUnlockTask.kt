/*
 * Sends one unlock request for this device to the backend and reports the outcome through two
 * Compose states shared with the lock screen: a loading flag that disables its button and a
 * message it shows. It implements suspend (CoroutineScope) -> Unit, so it can be handed straight
 * to launch.
 */
package com.peldarix.screentimeguardian.ui.lock

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.CreateUnlockRequestBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class RequestRemoteUnlockTask(
    private val preferences: AppPreferences,
    private val context: Context,
    private val remoteLoading: MutableState<Boolean>,
    private val remoteMessage: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        remoteLoading.value = true
        remoteMessage.value = null
        val deviceId = preferences.deviceId.first()
        // With no device id, no request is made; loading is reset here because this return skips
        // the final reset below.
        if (deviceId.isEmpty()) {
            remoteMessage.value = context.getString(R.string.no_policy_yet)
            remoteLoading.value = false
            return
        }
        try {
            // The network call runs on the IO dispatcher, and the state writes after it resume on
            // the caller's dispatcher.
            val response = withContext(Dispatchers.IO) {
                RetrofitClient.apiService.createUnlockRequest(
                    deviceId,
                    CreateUnlockRequestBody(null, null),
                )
            }
            remoteMessage.value =
                if (response.isSuccessful) {
                    context.getString(R.string.request_sent)
                } else {
                    context.getString(R.string.unlock_request_failed_generic)
                }
        } catch (e: Exception) {
            // A thrown exception shows its own message when it has one, otherwise the generic
            // failure text.
            remoteMessage.value = e.message ?: context.getString(R.string.unlock_request_failed_generic)
        }
        remoteLoading.value = false
    }
}
