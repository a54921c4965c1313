package com.peldarix.screentimeguardian.data.api

/**
 * Today's foreground seconds of the controlled apps; date is the device's local yyyy-MM-dd.
 */
data class ReportUsageTodayBody(
    val date: String,
    val todayUsageSeconds: Int,
)
