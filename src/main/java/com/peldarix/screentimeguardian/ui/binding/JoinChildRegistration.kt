/*
 * Registers this device as a child in the family named by the entered code and keeps the IDs the
 * server returns. The network call runs on Dispatchers.IO, and failures become an error message in
 * the UI. On success the device is marked supervised and a telemetry event is recorded.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.RegisterDeviceBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.ChildSupervisionLock
import com.peldarix.screentimeguardian.domain.Telemetry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun joinChildRegistration(
    preferences: AppPreferences,
    context: Context,
    name: String,
    familyCode: MutableState<String>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {

    try {
        val registerResp =
            withContext(Dispatchers.IO) {
                RetrofitClient.apiService.registerDevice(
                    familyCode = familyCode.value,
                    body = RegisterDeviceBody(deviceRole = "child", deviceName = name),
                )
            }
        // A rejected response and a successful response with no body both show the same
        // family-code-not-found message.
        if (!registerResp.isSuccessful) {
            setJoinError(error, context.getString(R.string.family_code_not_found))
        } else {
            val data = registerResp.body()
            if (data == null) {
                setJoinError(error, context.getString(R.string.family_code_not_found))
            } else {
                // Device and family IDs come from the server response, while the stored family
                // code is the value taken from the code field.
                preferences.setDeviceId(data.deviceId)
                preferences.setFamilyId(data.familyId)
                preferences.setFamilyCode(familyCode.value)
                preferences.clearParentPassword()
                ChildSupervisionLock.markSupervised(context)
                Telemetry.record(context, "child_join_success")
                setJoinError(error, null)
            }
        }
    } catch (e: Exception) {
        setJoinError(error, userFacingJoinError(context, e))
    }
    // Reached after success, a rejected response or any caught exception, so loading is turned off
    // in each of these cases.
    setJoinLoading(loading, false)
}
