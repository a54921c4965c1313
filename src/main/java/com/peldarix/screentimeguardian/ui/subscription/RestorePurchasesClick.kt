/*
 * A click handler that asks the subscription store to restore purchases each time it is invoked.
 */
package com.peldarix.screentimeguardian.ui.subscription

import com.peldarix.screentimeguardian.domain.SubscriptionStore

internal class RestorePurchasesClick(
    private val subscriptionStore: SubscriptionStore
) : () -> Unit {
    override fun invoke() {
        subscriptionStore.restorePurchases()
    }
}
