/*
 * Registers this device under the entered family code with the child role, then either saves the
 * binding or puts a message in the error state. Only the network call runs on the IO dispatcher.
 * The preference writes and state updates run back on the caller's dispatcher, and the loading
 * flag is cleared after both success and failure.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.RegisterDeviceBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class JoinFamilyAsChildTask(
    private val preferences: AppPreferences,
    private val context: Context,
    private val defaultDeviceName: String,
    private val familyCodeState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    // Registers this device as a child of the entered family and stores the binding.
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val deviceResponse = withContext(Dispatchers.IO) {
                RetrofitClient.apiService.registerDevice(
                    familyCodeState.value,
                    RegisterDeviceBody(
                        deviceRole = "child",
                        deviceName = defaultDeviceName
                    )
                )
            }
            // A non-2xx status and a 2xx with no body are treated alike: both give null here and
            // end in the family-code-not-found message.
            val deviceBody = deviceResponse.body()?.takeIf { deviceResponse.isSuccessful }
            if (deviceBody != null) {
                preferences.setDeviceId(deviceBody.deviceId)
                preferences.setFamilyId(deviceBody.familyId)
                // Saves the code exactly as the state holds it, with no trimming or case change at
                // this point.
                preferences.setFamilyCode(familyCodeState.value)
                errorState.value = null
            } else {
                errorState.value = context.getString(R.string.family_code_not_found)
            }
        } catch (e: Exception) {
            // See userFacingJoinError: an IOException becomes the network message, and anything
            // else becomes its own message or the not-found text.
            errorState.value = userFacingJoinError(context, e)
        }
        loadingState.value = false
    }
}
