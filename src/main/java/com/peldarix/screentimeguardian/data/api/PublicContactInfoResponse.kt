/*
 * Holds five optional contact strings read from same-named JSON keys.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class PublicContactInfoResponse(
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("wechat") val wechat: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("updatedAt") val updatedAt: String? = null
)
