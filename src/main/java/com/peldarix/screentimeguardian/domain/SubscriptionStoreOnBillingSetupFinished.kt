/*
 * Runs after a successful billing connection: starts the product load and the entitlement query,
 * each in its own coroutine.
 */
package com.peldarix.screentimeguardian.domain

internal fun SubscriptionStore.onBillingSetupFinished() {
    loadProducts()
    updateEntitlements()
}
