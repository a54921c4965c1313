/*
 * Entry point for each purchase delivered by the purchases-updated listener; it delegates to
 * handlePurchase.
 */
package com.peldarix.screentimeguardian.domain

import com.android.billingclient.api.Purchase

internal suspend fun SubscriptionStore.onPurchaseUpdate(purchase: Purchase) =
    handlePurchase(purchase)
