/*
 * Orders subscription products by the price of the first pricing phase of their first offer,
 * lowest first. A product without that data counts as 0 and sorts first. Example: 9,990,000 micros
 * sorts before 59,990,000 micros.
 */
package com.peldarix.screentimeguardian.domain

import com.android.billingclient.api.ProductDetails

class SubscriptionStoreLoadProductsComparator : Comparator<ProductDetails> {
    override fun compare(o1: ProductDetails, o2: ProductDetails): Int {
        val o1Price = o1.subscriptionOfferDetails
            ?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros ?: 0L
        val o2Price = o2.subscriptionOfferDetails
            ?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros ?: 0L
        return compareValues(o1Price, o2Price)
    }
}
