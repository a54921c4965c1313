package com.peldarix.screentimeguardian.data.api

/**
 * A day with no report answers 0 seconds.
 */
data class DeviceTodayUsageResponse(
    val date: String?,
    val todayUsageSeconds: Int,
)
