package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.api.UnlockRequestItem
import kotlinx.coroutines.CoroutineScope

/** 加载待处理的解锁审批申请 */
internal class LoadPendingUnlockRequestsTask(
    private val familyCode: String,
    private val childDeviceId: String,
    private val unlockRequests: MutableState<List<UnlockRequestItem>>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only pending requests are fetched; the list is then narrowed to this child device, so other
     * devices in the family never show here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val resp = RetrofitClient.apiService.listUnlockRequests(familyCode, "pending")
            // A missing body yields an empty list, clearing any earlier requests; a thrown error
            // instead leaves the previous list untouched.
            val items = resp.body()?.items ?: emptyList()
            // 只显示属于此设备的请求
            unlockRequests.value = items.filter { it.childDeviceId == childDeviceId }
        } catch (e: Exception) {
            // 忽略错误
        }
    }
}
