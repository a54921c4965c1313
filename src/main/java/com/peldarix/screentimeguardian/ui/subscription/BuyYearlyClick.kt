/*
 * A click handler that starts the subscription store's purchase flow for the yearly product held
 * in this object.
 */
package com.peldarix.screentimeguardian.ui.subscription

import android.app.Activity
import com.peldarix.screentimeguardian.domain.SubscriptionStore
import com.android.billingclient.api.ProductDetails

internal class BuyYearlyClick(
    private val activity: Activity?,
    private val subscriptionStore: SubscriptionStore,
    private val yearly: ProductDetails
) : () -> Unit {
    override fun invoke() {
        // The flow needs an activity, so a null activity makes the click do nothing.
        if (activity != null) {
            subscriptionStore.launchPurchaseFlow(activity, yearly)
        }
    }
}
