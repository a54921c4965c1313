/*
 * Pairs a required PolicyPayload with an optional free-form selection map whose values may be
 * null.
 */
package com.peldarix.screentimeguardian.data.api

data class PutPolicyBody(
    val policy: PolicyPayload,
    val selection: Map<String, Any?>? = null,
)
