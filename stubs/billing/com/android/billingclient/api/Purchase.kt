/*
 * STAND-IN for Google Play Billing's purchase (see BillingClient.kt): read, as the real one is,
 * from the store's signed JSON and the signature over it.
 */
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    private val json = JSONObject(originalJson)
    val purchaseToken: String = json.optString("purchaseToken")
    /**
     * Unlike the real class, ignores a lone productId key.
     */
    val products: List<String> = json.optJSONArray("productIds")?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty()
    val purchaseState: Int = json.optInt("purchaseState", PurchaseState.PURCHASED)
    var isAcknowledged: Boolean = json.optBoolean("acknowledged", false)
        internal set
}
