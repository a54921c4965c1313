/*
 * Wraps the list of DeviceItem entries read from the JSON key devices.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class ListDevicesResponse(
    @SerializedName("devices") val devices: List<DeviceItem>
)
