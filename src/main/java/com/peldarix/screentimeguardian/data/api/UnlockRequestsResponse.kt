/*
 * Wraps the unlock requests that Gson reads from the items key.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

data class UnlockRequestsResponse(
    @SerializedName("items") val items: List<UnlockRequestItem>?
)
