/*
 * Pairs a max_requests count with a window_minutes length, read from snake_case keys unlike the
 * camelCase keys in the other classes.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class UnlockRequestRateLimit(
    @SerializedName("max_requests") val maxRequests: Int,
    @SerializedName("window_minutes") val windowMinutes: Int
)
