package com.peldarix.screentimeguardian.domain

/**
 * Subscription product IDs for Premium.
 */
object SubscriptionProductID {
    /**
     * These strings are what the store looks up, so changing them points to different products.
     */
    const val MONTHLY = "com.example.ScreenTimeGuardian.premium.monthly"
    const val YEARLY = "com.example.ScreenTimeGuardian.premium.yearly"
}
