package com.peldarix.screentimeguardian.data.api

/**
 * deviceRole is "parent" or "child"; the JSON keys follow the property names.
 */
data class RegisterDeviceBody(
    val deviceRole: String,
    val deviceName: String,
)
