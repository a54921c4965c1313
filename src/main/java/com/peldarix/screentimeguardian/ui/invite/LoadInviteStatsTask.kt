/*
 * Loads the family's invite code and then its invite statistics, using two API calls made one
 * after the other, and writes the results into the screen's state holders. If the code request
 * fails, its error body text becomes the message, but the stats request still runs. If the stats
 * request fails, the counters are left unchanged.
 */
package com.peldarix.screentimeguardian.ui.invite

import androidx.compose.runtime.MutableState

import com.peldarix.screentimeguardian.data.api.RetrofitClient

import kotlinx.coroutines.CoroutineScope

internal class LoadInviteStatsTask(
    private val familyCode: String,
    private val inviteCodeState: MutableState<String>,
    private val errorMessageState: MutableState<String?>,
    private val invitedCountState: MutableState<Int>,
    private val validCountState: MutableState<Int>,
    private val totalRewardDaysState: MutableState<Int>,
    private val isLoadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val service = RetrofitClient.apiService
            val inviteResp = service.getInviteCode(familyCode)
            if (inviteResp.isSuccessful) {
                // A successful response with no body or no code leaves the code empty, so the card
                // hides the copy button.
                inviteCodeState.value = inviteResp.body()?.inviteCode ?: ""
            } else {
                errorMessageState.value = inviteResp.errorBody()?.string()
            }

            val statsResp = service.getInviteStats(familyCode)
            if (statsResp.isSuccessful) {
                // A successful response with an empty body leaves all three counters unchanged.
                statsResp.body()?.let { stats ->
                    invitedCountState.value = stats.invitedCount
                    validCountState.value = stats.validCount
                    totalRewardDaysState.value = stats.totalRewardDays
                }
            }
        } finally {
            // The finally block clears loading on every path, including a thrown exception, which
            // still propagates to the caller.
            isLoadingState.value = false
        }
    }
}
