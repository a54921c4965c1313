/*
 * Pairs an hour with a minute, each bound by Gson to its own JSON key.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class TimeComponents(
    @SerializedName("hour") val hour: Int,
    @SerializedName("minute") val minute: Int
)
