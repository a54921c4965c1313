/*
 * Holds three integer counts for invites, valid invites and total reward days.
 */
package com.peldarix.screentimeguardian.data.api

data class InviteStatsResponse(
    val invitedCount: Int,
    val validCount: Int,
    val totalRewardDays: Int
)
