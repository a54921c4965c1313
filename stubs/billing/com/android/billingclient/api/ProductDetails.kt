/*
 * STAND-IN for Google Play Billing's product details (see BillingClient.kt): the fields the app
 * reads of a subscription and its offers.
 */
package com.android.billingclient.api

class ProductDetails(
    val productId: String,
    val title: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(val priceAmountMicros: Long, val formattedPrice: String, val billingPeriod: String)
}
