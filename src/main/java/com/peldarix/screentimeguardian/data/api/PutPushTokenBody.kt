/*
 * Wraps a token string, with platform and environment defaulting to "android" and "production"
 * unless the caller overrides them.
 */
package com.peldarix.screentimeguardian.data.api

data class PutPushTokenBody(
    val token: String,
    val platform: String = "android",
    val environment: String = "production",
)
