/*
 * Turns the billing library's product-details callback into a single continuation result. An OK
 * response resumes with the returned list wrapped in ProductDetailsResponse; any other code
 * resumes with null, and loadProducts then keeps its previous products. Both branches pass an
 * empty cancellation handler, so nothing is cleaned up if the waiting coroutine is cancelled.
 */
package com.peldarix.screentimeguardian.domain

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import kotlinx.coroutines.CancellableContinuation

internal class SubscriptionStoreLoadProductsListener(private val cont: CancellableContinuation<SubscriptionStore.ProductDetailsResponse?>) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            cont.resume(SubscriptionStore.ProductDetailsResponse(productDetailsList)) {

            }
        } else {
            cont.resume(null) {

            }
        }
    }
}
