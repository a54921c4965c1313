/*
 * Maps the deviceId and familyId JSON keys of a registration reply.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class RegisterDeviceResponse(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("familyId") val familyId: String,
)
