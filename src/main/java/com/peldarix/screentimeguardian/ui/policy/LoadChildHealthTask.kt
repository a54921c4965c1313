package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.api.DeviceHealthSnapshotResponse
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope

/** 加载子设备健康快照 */
internal class LoadChildHealthTask(
    private val childDeviceId: String,
    private val familyCode: String,
    private val childHealth: MutableState<DeviceHealthSnapshotResponse?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val resp = RetrofitClient.apiService.getDeviceHealth(childDeviceId, familyCode)
            // Any non-success response or exception resets the snapshot to null, so stale health
            // data is never kept after a failed load.
            childHealth.value = if (resp.isSuccessful) resp.body() else null
        } catch (e: Exception) {
            childHealth.value = null
        }
    }
}
