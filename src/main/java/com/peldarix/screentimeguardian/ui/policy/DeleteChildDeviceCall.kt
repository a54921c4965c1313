package com.peldarix.screentimeguardian.ui.policy

import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

// Asks the server to remove the child device from the family.
internal class DeleteChildDeviceCall(
    private val childDeviceId: String,
    private val familyCode: String,
) : suspend (CoroutineScope) -> Response<Unit> {
    /**
     * Returns the raw response without checking its status, so the caller decides what a failure
     * means.
     */
    override suspend fun invoke(scope: CoroutineScope): Response<Unit> =
        RetrofitClient.apiService.deleteDevice(childDeviceId, familyCode)
}
