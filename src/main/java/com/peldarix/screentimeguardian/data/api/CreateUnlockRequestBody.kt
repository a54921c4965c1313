/*
 * Unlock request body in which both fields are optional and default to null.
 */
package com.peldarix.screentimeguardian.data.api

data class CreateUnlockRequestBody(
    val requestedMinutes: Int? = null,
    val reason: String? = null,
)
