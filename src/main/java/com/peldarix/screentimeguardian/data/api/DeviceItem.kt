package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

/**
 * One device of a family as the device list returns it; role is "parent" or "child".
 */
data class DeviceItem(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("role") val role: String,
)
