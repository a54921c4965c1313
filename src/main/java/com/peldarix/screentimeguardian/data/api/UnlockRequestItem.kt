/*
 * Describes one unlock request as Gson reads it: the id, family, device and status fields are
 * non-null strings.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class UnlockRequestItem(
    @SerializedName("id") val id: String,
    @SerializedName("familyId") val familyId: String,
    @SerializedName("childDeviceId") val childDeviceId: String,
    @SerializedName("requestedMinutes") val requestedMinutes: Int?,
    @SerializedName("reason") val reason: String?,
    @SerializedName("status") val status: String,
    @SerializedName("decidedBy") val decidedBy: String?,
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("updatedAt") val updatedAt: String?
)
