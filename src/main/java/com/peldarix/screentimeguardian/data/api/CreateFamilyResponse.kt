/*
 * Server reply to family creation, carrying the assigned id and code.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class CreateFamilyResponse(
    @SerializedName("familyId") val familyId: String,
    @SerializedName("familyCode") val familyCode: String,
)
