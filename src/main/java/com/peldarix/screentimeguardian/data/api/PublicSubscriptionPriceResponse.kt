/*
 * Carries the monthly and yearly price texts and an update stamp, mapped by Gson into nullable
 * strings. Any of them may be null.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class PublicSubscriptionPriceResponse(
    @SerializedName("monthlyPriceText")
    val monthlyPriceText: String? = null,
    @SerializedName("yearlyPriceText")
    val yearlyPriceText: String? = null,
    @SerializedName("updatedAt")
    val updatedAt: String? = null,
)
