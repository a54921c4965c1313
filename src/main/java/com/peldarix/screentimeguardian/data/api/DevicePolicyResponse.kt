/*
 * Carries a device's screen-time policy and app selection, decoded by Gson from the JSON keys
 * named in each annotation.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

/**
 * Two keys are snake_case while the rest are camelCase, and selection keeps arbitrary JSON as a
 * Map of String to Any.
 */
data class DevicePolicyResponse(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("policy") val policy: ScreenTimePolicy,
    @SerializedName("selection") val selection: Map<String, Any>?,
    @SerializedName("updatedAt") val updatedAt: String?,
    @SerializedName("familyHasPremium") val familyHasPremium: Boolean?,
    @SerializedName("unlock_request_rate_limit") val unlockRequestRateLimit: UnlockRequestRateLimit? = null,
    @SerializedName("server_time") val serverTime: String? = null,
)
