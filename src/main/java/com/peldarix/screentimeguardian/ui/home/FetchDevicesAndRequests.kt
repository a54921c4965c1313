/*
 * Loads a family's device list and its pending unlock requests, one call after the other, and
 * returns them as a pair.
 */
package com.peldarix.screentimeguardian.ui.home

import com.peldarix.screentimeguardian.data.api.DeviceItem
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.api.UnlockRequestItem

import kotlinx.coroutines.CoroutineScope

internal class FetchDevicesAndRequests(
    private val familyCode: String
) : suspend (CoroutineScope) -> Pair<List<DeviceItem>, List<UnlockRequestItem>>? {

    // Yields null when either request throws; unsuccessful responses become empty lists.
    override suspend fun invoke(scope: CoroutineScope): Pair<List<DeviceItem>, List<UnlockRequestItem>>? =
        try {
            val devicesResponse = RetrofitClient.apiService.listDevices(familyCode)
            // Asks only for requests with the "pending" status. This call runs after listDevices
            // returns, so a throw there skips it.
            val requestsResponse = RetrofitClient.apiService.listUnlockRequests(familyCode, "pending")
            // For example, if devices answer 200 with a body and requests answer 404, the pair
            // holds the devices and an empty list. A null body also gives an empty list.
            Pair(
                (if (devicesResponse.isSuccessful) devicesResponse.body()?.devices else null) ?: emptyList(),
                (if (requestsResponse.isSuccessful) requestsResponse.body()?.items else null) ?: emptyList()
            )
        } catch (_: Exception) { null }
}
