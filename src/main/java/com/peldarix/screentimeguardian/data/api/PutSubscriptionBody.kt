/*
 * Carries premium status, with a nullable expiry and product ID, as a request body.
 */
package com.peldarix.screentimeguardian.data.api

data class PutSubscriptionBody(
    val hasPremium: Boolean,
    val premiumExpiresAt: String?,
    val productId: String?,
)
