/*
 * Creates a family on the backend, saves its id and code, then registers this phone as that
 * family's parent device. The result is (family id, family code, error). A null error means
 * success, and each failure returns two empty strings plus a message.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.os.Build
import com.peldarix.screentimeguardian.data.api.RegisterDeviceBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope

internal class CreateFamilyRequest(
    private val preferences: AppPreferences
) : suspend (CoroutineScope) -> Triple<String, String, String?> {

    /** @return (familyId, familyCode, errorMessage) */
    override suspend fun invoke(scope: CoroutineScope): Triple<String, String, String?> {
        return try {
            val response = RetrofitClient.apiService.createFamily()
            if (response.isSuccessful) {
                // If a successful response has no body, the `!!` throws, and the catch below turns
                // that into the returned error.
                val body = response.body()!!
                preferences.setFamilyId(body.familyId)
                preferences.setFamilyCode(body.familyCode)
                val deviceResponse = RetrofitClient.apiService.registerDevice(
                    body.familyCode,
                    RegisterDeviceBody(
                        deviceRole = "parent",
                        deviceName = Build.MODEL ?: "Android"
                    )
                )
                // A failed device registration is not reported: the family is already saved, so
                // the call still returns success, just without a stored device id.
                if (deviceResponse.isSuccessful) {
                    preferences.setDeviceId(deviceResponse.body()!!.deviceId)
                }
                Triple(body.familyId, body.familyCode, null)
            } else {
                Triple("", "", response.message() ?: "创建失败")
            }
        } catch (e: Exception) {
            // Also catches an exception thrown during device registration, which happens after the
            // family id and code were already written to preferences.
            Triple("", "", e.message ?: "网络错误")
        }
    }
}
