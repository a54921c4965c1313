/*
 * Holds legal and registration text read from a JSON response through Gson, keyed by each
 * @SerializedName. Every field is a nullable String that defaults to null, so a key missing from
 * the response leaves that field null.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

/**
 * Because every field is optional, callers must handle any field being null, including when the
 * whole object is empty.
 */
data class PublicLegalDisplayInfoResponse(
    @SerializedName("copyrightHolder")
    val copyrightHolder: String? = null,
    @SerializedName("copyrightNotice")
    val copyrightNotice: String? = null,
    @SerializedName("softwareCopyrightNo")
    val softwareCopyrightNo: String? = null,
    @SerializedName("icpNo")
    val icpNo: String? = null,
    @SerializedName("policeNo")
    val policeNo: String? = null,
    @SerializedName("publicationNo")
    val publicationNo: String? = null,
    @SerializedName("operatorName")
    val operatorName: String? = null,
    @SerializedName("updatedAt")
    val updatedAt: String? = null,
)
