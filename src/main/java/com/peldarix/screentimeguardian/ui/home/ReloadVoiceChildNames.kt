package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.State
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.domain.VoiceChildDeviceNameCache
import kotlinx.coroutines.CoroutineScope

// Reloads the family's child devices into the voice name cache; failures are ignored.
internal class ReloadVoiceChildNames(
    private val context: Context,
    private val familyCode: State<String>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs on whatever dispatcher the caller picks; the voice dialog calls it inside
     * withContext(Dispatchers.IO).
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.apiService.listDevices(readFamilyCode(familyCode))
            // A failed response leaves the existing cache untouched instead of clearing it.
            if (!response.isSuccessful) return
            val devices = response.body()?.devices.orEmpty()
            // Only devices whose role is exactly "child" become voice targets; a missing body
            // gives an empty list.
            val entries = devices
                .filter { it.role == "child" }
                .map {
                    // Only the id and name of each device are kept.
                    VoiceChildDeviceNameCache.Entry(it.id, it.name)
                }
            // The family code is read again here, so the entries are stored under the code current
            // at this moment.
            VoiceChildDeviceNameCache.replace(
                entries,
                readFamilyCode(familyCode),
                context
            )
        } catch (_: Exception) {}
    }
}
