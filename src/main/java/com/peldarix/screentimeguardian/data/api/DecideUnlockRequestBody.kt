/*
 * Decision body holding an action string, plus optional minutes to extend by.
 */
package com.peldarix.screentimeguardian.data.api

data class DecideUnlockRequestBody(
    val action: String,
    val extendMinutes: Int? = null,
)
