/*
 * Posts an unlock request for one device with both body fields null and returns the raw Retrofit
 * response. Nothing is caught here, so callers must check isSuccessful and handle exceptions
 * themselves.
 */
package com.peldarix.screentimeguardian.ui.home

import com.peldarix.screentimeguardian.data.api.CreateUnlockRequestBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

internal class CreateUnlockRequestCall(
    private val deviceId: String
) : suspend (CoroutineScope) -> Response<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Response<Unit> =
        RetrofitClient.apiService.createUnlockRequest(deviceId, CreateUnlockRequestBody(null, null))
}
