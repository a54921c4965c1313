/*
 * Converts a purchases query result into the store's entitlement state. On an OK response, premium
 * is active if any purchase is in the PURCHASED state, and the product of the first such purchase
 * is reported to the backend with no expiry. A non-OK response leaves isPremiumActive and the
 * backend unchanged. The continuation resumes in both cases, so the coroutine waiting in
 * updateEntitlements always finishes.
 */
package com.peldarix.screentimeguardian.domain

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import kotlinx.coroutines.CancellableContinuation

internal class SubscriptionStoreUpdateEntitlementsListener(private val store: SubscriptionStore, private val cont: CancellableContinuation<Unit>) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(resultSet: BillingResult, purchases: MutableList<Purchase>) {
        if (resultSet.responseCode == BillingClient.BillingResponseCode.OK) {
            // Pending and other states don't count; an empty list sets premium to false.
            val active = purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            store._isPremiumActive.value = active

            val activePurchase = purchases.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            val productId = activePurchase?.products?.firstOrNull()
            // productId is null when no purchase is active, so the backend then receives false
            // with no product.
            store.reportToBackend(active, expiresAt = null, productId = productId)
        }
        cont.resume(Unit) {

        }
    }
}
