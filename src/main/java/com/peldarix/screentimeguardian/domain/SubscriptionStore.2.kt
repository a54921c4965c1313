package com.peldarix.screentimeguardian.domain

import android.app.Activity
import android.content.Context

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

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class SubscriptionStore(
    private val context: Context,
    private val preferences: AppPreferences
) {
    private var billingClient: BillingClient? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _isPremiumActive = MutableStateFlow(false)
    val isPremiumActive: StateFlow<Boolean> = _isPremiumActive.asStateFlow()

    /** App install time; start of the 7-day trial. */
    private val _firstInstallDate = MutableStateFlow(0L)
    val firstInstallDate: StateFlow<Long> = _firstInstallDate.asStateFlow()

    private val _isPurchasing = MutableStateFlow(false)
    val isPurchasing: StateFlow<Boolean> = _isPurchasing.asStateFlow()

    private val _products = MutableStateFlow<List<ProductDetails>>(emptyList())
    val products: StateFlow<List<ProductDetails>> = _products.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** Purchased entitlement only. */
    val hasPremium: Boolean
        get() = _isPremiumActive.value

    val isInGlobalTrial: Boolean
        get() {
            val install = _firstInstallDate.value
            if (install <= 0L) return false
            return System.currentTimeMillis() - install < 7L * 24 * 60 * 60 * 1000
        }

    /** Premium feature access: purchased entitlement or the 7-day trial from install. */
    val canUsePremiumFeatures: Boolean
        get() = hasPremium || isInGlobalTrial

    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.forEach { purchase ->
                    scope.launch { handlePurchase(purchase) }
                }
                _isPurchasing.value = false
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                _isPurchasing.value = false
            }
            else -> {
                _errorMessage.value = "购买失败: ${billingResult.debugMessage}"
                _isPurchasing.value = false
            }
        }
    }

    init {
        scope.launch {
            try {
                _firstInstallDate.value = withContext(Dispatchers.IO) {
                    context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
                }
            } catch (_: Exception) {
                // Fall back to now when the install time can't be read
                _firstInstallDate.value = System.currentTimeMillis()
            }
        }
        try {
            connectBilling()
        } catch (_: Exception) {
        }
    }

    private fun connectBilling() {
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    scope.launch {
                        loadProducts()
                        updateEntitlements()
                    }
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private suspend fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        if (purchase.isAcknowledged) return

        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        val result = withContext(Dispatchers.IO) {
            billingClient?.acknowledgePurchase(acknowledgeParams)
        }
        if (result?.responseCode == BillingClient.BillingResponseCode.OK) {
            updateEntitlements()
            reportToBackend(
                hasPremium = true,
                expiresAt = null,
                productId = purchase.products.firstOrNull()
            )
        }
    }

    fun loadProducts() {
        scope.launch {
            val client = billingClient ?: return@launch
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.example.ScreenTimeGuardian.premium.monthly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.example.ScreenTimeGuardian.premium.yearly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )

            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            val detailsResponse = suspendCancellableCoroutine<ProductDetailsResponse?> { continuation ->
                client.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
                    continuation.resume(
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            ProductDetailsResponse(productDetailsList)
                        } else {
                            null
                        }
                    )
                }
            }

            detailsResponse?.let {
                _products.value = it.list
                    .sortedBy { details -> details.productId }
            }
        }
    }

    fun updateEntitlements() {
        scope.launch {
            val client = billingClient ?: return@launch
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            suspendCancellableCoroutine<BillingResult?> { continuation ->
                client.queryPurchasesAsync(params) { billingResult, purchases ->
                    val hasActive = purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    _isPremiumActive.value = hasActive
                    if (hasActive) {
                        scope.launch {
                            reportToBackend(
                                hasPremium = true,
                                expiresAt = null,
                                productId = purchases.firstOrNull()?.products?.firstOrNull()
                            )
                        }
                    }
                    continuation.resume(billingResult)
                }
            }
        }
    }

    private fun reportToBackend(hasPremium: Boolean, expiresAt: String?, productId: String?) {
        scope.launch {
            val deviceId = preferences.deviceId.first()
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
        val offerDetails = productDetails.subscriptionOfferDetails?.firstOrNull() ?: return
        val offerToken = offerDetails.offerToken ?: return

        val productParams = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productParams)
            .build()

        _isPurchasing.value = true
        _errorMessage.value = null
        billingClient?.launchBillingFlow(activity, flowParams)
    }

    fun restorePurchases() {
        scope.launch {
            _errorMessage.value = null
            updateEntitlements()
        }
    }

    fun clearError() {
        _errorMessage.value = null
    }

    private data class ProductDetailsResponse(val list: List<ProductDetails>)
}
