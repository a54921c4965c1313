/*
 * Decides whether the user may use premium features by combining a Google Play subscription with a
 * seven-day trial counted from app install, and exposes each piece of state as a StateFlow.
 * Construction reads the install time and connects the billing client. Once connected, it loads
 * the two subscription products and queries owned purchases. New purchases from the update
 * listener are signature-checked and acknowledged, then updateEntitlements re-queries purchases,
 * sets isPremiumActive and reports to the backend. All work runs in one Main-dispatched scope with
 * a SupervisorJob, so one failing child coroutine does not cancel the others.
 */
package com.peldarix.screentimeguardian.domain

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.PutSubscriptionBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

private const val TRIAL_DAYS = 7
/**
 * 7 × 24 × 60 × 60 is 604,800 as an Int; multiplying by 1000L widens to Long, giving 604,800,000
 * ms.
 */
private const val TRIAL_MS = TRIAL_DAYS * 24 * 60 * 60 * 1000L

class SubscriptionStore(
    private val context: Context,
    internal val preferences: AppPreferences
) : DefaultLifecycleObserver {
    /**
     * Assigned in connectBilling; every billing call goes through a null check, so calls made
     * before or without a connection do nothing.
     */
    private var billingClient: BillingClient? = null
    val client: BillingClient? get() = billingClient
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Internal so SubscriptionStoreUpdateEntitlementsListener can write the entitlement result
     * straight into it.
     */
    internal val _isPremiumActive: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isPremiumActive: StateFlow<Boolean> get() = _isPremiumActive.asStateFlow()

    /** App install time; start of the 7-day trial. */
    private val _firstInstallDate = MutableStateFlow(0L)
    /**
     * Stays 0 until the init coroutine resolves the install time, and isInGlobalTrial treats 0 as
     * not in trial.
     */
    val firstInstallDate: StateFlow<Long> = _firstInstallDate.asStateFlow()

    /**
     * Set once, after the install date loads in init; it does not update later when the trial runs
     * out.
     */
    private val _isTrialActive: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isTrialActive: StateFlow<Boolean> get() = _isTrialActive.asStateFlow()

    /**
     * Set true in launchPurchaseFlow and reset by purchasesUpdatedListener for every response
     * code.
     */
    private val _isPurchasing = MutableStateFlow(false)
    val isPurchasing: StateFlow<Boolean> = _isPurchasing.asStateFlow()

    private val _products = MutableStateFlow<List<ProductDetails>>(emptyList())
    val products: StateFlow<List<ProductDetails>> = _products.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Wraps the product list so a null continuation result can mean a failed query, as opposed to
     * an empty list.
     */
    class ProductDetailsResponse(val list: List<ProductDetails>)

    /** Purchased entitlement only. */
    val hasPremium: Boolean
        get() = _isPremiumActive.value

    val isInGlobalTrial: Boolean
        get() {
            val install = _firstInstallDate.value
            if (install <= 0L) return false
            // Example: installed 6 days ago gives 518,400,000 ms elapsed, which is under
            // 604,800,000, so true; at exactly 7 days the strict < makes it false.
            return System.currentTimeMillis() - install < TRIAL_MS
        }

    /** Premium feature access: purchased entitlement or the 7-day trial from install. */
    val canUsePremiumFeatures: Boolean
        get() = hasPremium || isInGlobalTrial

    /**
     * Called by the billing library when a purchase flow finishes. Each returned purchase is
     * handled in its own coroutine, so isPurchasing clears before the acknowledgements complete.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.forEach { purchase ->
                    scope.launch { onPurchaseUpdate(purchase) }
                }
                _isPurchasing.value = false
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                _isPurchasing.value = false
            }
            else -> {
                // Only errors other than OK and user cancellation produce a message; cancelling
                // leaves errorMessage untouched.
                _errorMessage.value = "购买失败: ${billingResult.debugMessage}"
                _isPurchasing.value = false
            }
        }
    }

    init {
        scope.launch {
            // The package manager lookup runs on IO; if it throws, installDate() reads or stores a
            // first-start time in preferences instead.
            _firstInstallDate.value = try {
                withContext(Dispatchers.IO) {
                    context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
                }
            } catch (_: Exception) {
                // Falls back to the first start the app recorded when the install time can't be read
                installDate()
            }
            // Read only after _firstInstallDate is assigned on the line above, so the trial check
            // sees the loaded date.
            _isTrialActive.value = isInGlobalTrial
        }
        // A failure while building or connecting leaves billingClient null or unconnected; the
        // store still works for trial checks.
        try {
            connectBilling()
        } catch (_: Exception) {
        }
    }

    /**
     * The client is built with purchasesUpdatedListener and pending purchases enabled before the
     * connection starts.
     */
    private fun connectBilling() {
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only a successful setup triggers loading products and entitlements; any
                    // other setup result leaves products empty and isPremiumActive false.
                    scope.launch { this@SubscriptionStore.onBillingSetupFinished() }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun hasValidSignature(purchase: Purchase): Boolean {
        val base64PublicKey = context.getString(R.string.google_play_public_key)
        // Checks the purchase JSON against its signature using the public key stored in string
        // resources.
        return Security.verifyPurchase(base64PublicKey, purchase.originalJson, purchase.signature)
    }

    /**
     * Returns early for purchases that are not PURCHASED, fail the signature check, or are already
     * acknowledged, so entitlements refresh only after a successful acknowledgement here.
     */
    internal suspend fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // Purchases failing signature verification never count.
        if (!hasValidSignature(purchase)) return
        if (purchase.isAcknowledged) return

        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // A null client gives a null result, which fails the OK check below and skips the refresh.
        val result = withContext(Dispatchers.IO) {
            billingClient?.acknowledgePurchase(acknowledgeParams)
        }
        if (result?.responseCode == BillingClient.BillingResponseCode.OK) {
            updateEntitlements()
        }
    }

    /**
     * Queries both subscription IDs and publishes them in price order; a failed query keeps the
     * previous list.
     */
    fun loadProducts() {
        scope.launch {
            val client = billingClient ?: return@launch
            val productList = listOf(SubscriptionProductID.MONTHLY, SubscriptionProductID.YEARLY).map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            }

            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            // Bridges the callback API into the coroutine; the listener resumes with null for any
            // non-OK response.
            val detailsResponse = suspendCancellableCoroutine<ProductDetailsResponse?> { continuation ->
                client.queryProductDetailsAsync(params, SubscriptionStoreLoadProductsListener(continuation))
            }

            detailsResponse?.let {
                _products.value = it.list.sortedWith(SubscriptionStoreLoadProductsComparator())
            }
        }
    }

    /**
     * Purchases that fail signature verification are removed before the listener sees them, so
     * they never count towards isPremiumActive.
     */
    fun updateEntitlements() {
        scope.launch {
            val client = billingClient ?: return@launch
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            // Suspends until the listener resumes it, keeping this coroutine open until the query
            // answers.
            suspendCancellableCoroutine<Unit> { cont ->
                val listener = SubscriptionStoreUpdateEntitlementsListener(this@SubscriptionStore, cont)
                client.queryPurchasesAsync(params) { billingResult, purchases ->
                    listener.onQueryPurchasesResponse(
                        billingResult,
                        purchases.filter { hasValidSignature(it) }.toMutableList()
                    )
                }
            }
        }
    }

    internal fun reportToBackend(hasPremium: Boolean, expiresAt: String?, productId: String?) {
        scope.launch {
            val deviceId = preferences.deviceId.first()
            // An empty device id skips the network call; the local state is already set either
            // way.
            if (deviceId.isEmpty()) return@launch
            try {
                RetrofitClient.apiService.putDeviceSubscription(
                    deviceId,
                    PutSubscriptionBody(
                        hasPremium = hasPremium,
                        premiumExpiresAt = expiresAt,
                        productId = productId
                    )
                )
            } catch (_: Exception) {
                // 上报失败时忽略，不影响本地状态
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        // Uses only the first offer; a product with no offers returns silently without touching
        // isPurchasing or errorMessage.
        val offerDetails = productDetails.subscriptionOfferDetails?.firstOrNull() ?: return
        val offerToken = offerDetails.offerToken

        val productParams = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productParams)
            .build()

        // Set before launching so the UI shows a purchase in progress; the purchases listener
        // clears it.
        _isPurchasing.value = true
        _errorMessage.value = null
        billingClient?.launchBillingFlow(activity, flowParams)
    }

    /**
     * Clears any earlier error, then re-queries owned purchases through updateEntitlements, which
     * starts its own coroutine.
     */
    fun restorePurchases() {
        scope.launch {
            _errorMessage.value = null
            updateEntitlements()
        }
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Re-checks purchases on every resume until premium is active; once it is true, resuming makes
     * no query.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (!_isPremiumActive.value) {
            updateEntitlements()
        }
    }
}
