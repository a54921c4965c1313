/*
 * Pairs optional contact and legal info, each null when its JSON key is missing.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class PublicAppDisplayInfoResponse(
    @SerializedName("contactInfo") val contactInfo: PublicContactInfoResponse? = null,
    @SerializedName("legalInfo") val legalInfo: PublicLegalDisplayInfoResponse? = null
)
