/*
 * Suspend task that fetches and stores the policy for deviceId, then clears the model's
 * syncLoading flag and sets syncError to the failure message, or to null on success.
 */
package com.peldarix.screentimeguardian.ui.home

import com.peldarix.screentimeguardian.domain.PolicyRepository

import kotlinx.coroutines.CoroutineScope

internal class SyncPolicyTask(
    private val policyRepo: PolicyRepository,
    private val deviceId: String,
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = policyRepo.fetchAndStorePolicy(deviceId)
        model.syncLoading = false
        model.syncError = result.exceptionOrNull()?.message
    }
}
