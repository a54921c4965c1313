/*
 * Holds a screen-time policy that Gson reads from JSON, binding each field to the key in its
 * SerializedName annotation.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class ScreenTimePolicy(
    @SerializedName("dailyLimitMinutes") val dailyLimitMinutes: Int,
    @SerializedName("blockedStart") val blockedStart: TimeComponents,
    @SerializedName("blockedEnd") val blockedEnd: TimeComponents,
    @SerializedName("forceLocked") val forceLocked: Boolean?,
    @SerializedName("unlockUntil") val unlockUntil: String?,
    @SerializedName("eyeRestIntervalMinutes") val eyeRestIntervalMinutes: Int? = null,
    @SerializedName("eyeRestRestMinutes") val eyeRestRestMinutes: Int? = null,
    @SerializedName("timeZoneIdentifier") val timeZoneIdentifier: String? = null
)
