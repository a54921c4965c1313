package com.peldarix.screentimeguardian.domain

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

private const val TRIAL_DAYS = 7
/**
 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms.
 */
private const val TRIAL_MS = TRIAL_DAYS * 24 * 60 * 60 * 1000L

@Singleton
class SubscriptionStore @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val preferences: AppPreferences
) : DefaultLifecycleObserver {

    private var scope: CoroutineScope? = null

    private var billingClient: BillingClient? = null
    val client: BillingClient? get() = billingClient
    private val products: MutableList<SubscriptionProduct> = mutableListOf()

    private val _isTrialActive: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isTrialActive: StateFlow<Boolean> get() = _isTrialActive.asStateFlow()

    internal val _isPremiumActive: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isPremiumActive: StateFlow<Boolean> get() = _isPremiumActive.asStateFlow()

    fun updateIsPremiumActive(active: Boolean) {
        _isPremiumActive.value = active
    }

    class ProductDetailsResponse(val list: List<ProductDetails>)

    /**
     * @param ownerEmail The Google account email of the subscription owner, or null if unknown.
     * @param productId The Google Play product ID of the active subscription, if any.
     */
    fun reportToBackend(hasPremium: Boolean, ownerEmail: String?, productId: String? = null) {
        val trialActive = _isTrialActive.value
        /**
         * Blocks the calling thread until the install date is read or created.
         */
        val installDate = runBlocking { preferences.getOrSetFirstInstallDate() }
        /**
         * Sent on a new IO scope, not the store's scope, so it is not cancelled with it.
         */
        CoroutineScope(Dispatchers.IO).launch {
            FamilyCodeRepository(context).sendSubscriptionStatusUpdate(
                hasActivePremium = hasPremium,
                trialActive = trialActive,
                installDate = installDate,
                ownerEmail = ownerEmail,
                productId = productId
            )
        }
    }

    /**
     * Must run before start, loadProducts or updateEntitlements; until then those launch nothing
     * and return null.
     */
    fun init(scope: CoroutineScope) {
        this.scope = scope
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    fun start() = scope?.launch {
        val installDate = preferences.getOrSetFirstInstallDate()
        // An install date of 0 is treated as a fresh install with the full trial remaining.
        val millis = if (installDate == 0L) {
            TRIAL_MS
        } else {
            val end = installDate + TRIAL_MS
            // Example: installed 3 days ago leaves 4 days, about 345,600,000 ms, so the trial is
            // active.
            end - System.currentTimeMillis()
        }
        _isTrialActive.value = millis > 0
        // The connection is only started here; updateEntitlements may query before setup finishes,
        // and onBillingSetupFinished queries again once it does.
        connectBilling()
        updateEntitlements()

        // Fallback: if no status event has been sent in the last 60 minutes, send one now.
        val lastEventMs = preferences.getLastBackendEventMsSync()
        // Example: last event 61 minutes ago exceeds 3,600,000 ms and triggers a send.
        if (System.currentTimeMillis() - lastEventMs > 60 * 60 * 1000L) {
            // This reads the flag before the entitlements launched above have necessarily
            // finished.
            val hasActive = _isPremiumActive.value
            FamilyCodeRepository(context).sendSubscriptionStatusUpdate(
                hasActivePremium = hasActive,
                trialActive = _isTrialActive.value,
                installDate = installDate
            )
        }
    }

    fun loadProducts() = scope?.launch {
        val result = suspendCancellableCoroutine<ProductDetailsResponse?> { cont ->
            val strategy = QueryProductDetailsParams.newBuilder()
            val products = Product.SUBS.getIds().map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            }
            val params = strategy
                .setProductList(products)
                .build()
            // If the client is null the callback never fires and this coroutine stays suspended.
            billingClient?.queryProductDetailsAsync(params, SubscriptionStoreLoadProductsListener(cont))
        }
        if (result != null) {
            // Products are appended, so repeated loads add duplicates.
            this@SubscriptionStore.products += result.list.sortedWith(SubscriptionStoreLoadProductsComparator()).map { SubscriptionProduct(it, Product::findByProductDetails) }
        }
    }

    internal fun updateEntitlements() = scope?.launch {
        suspendCancellableCoroutine<Unit> { cont ->
            _isPremiumActive.value = false

            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            val listener = SubscriptionStoreUpdateEntitlementsListener(this@SubscriptionStore, cont)
            // Purchases failing signature verification are dropped before they can mark premium
            // active.
            billingClient?.queryPurchasesAsync(params) { billingResult, purchases ->
                listener.onQueryPurchasesResponse(
                    billingResult,
                    purchases.filter { hasValidSignature(it) }.toMutableList()
                )
            }
        }
    }

    private fun hasValidSignature(purchase: Purchase): Boolean {
        val base64PublicKey = context.getString(R.string.google_play_public_key)
        return Security.verifyPurchase(base64PublicKey, purchase.originalJson, purchase.signature)
    }

    internal suspend fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val base64PublicKey = context.getString(R.string.google_play_public_key)
            val valid = Security.verifyPurchase(base64PublicKey, purchase.originalJson, purchase.signature)
            if (valid) {
                // Already-acknowledged purchases change nothing here; the entitlements query picks
                // them up.
                if (!purchase.isAcknowledged) {
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    val result = billingClient?.acknowledgePurchase(acknowledgePurchaseParams)
                    // Premium is set only after a successful acknowledgement.
                    if (result?.responseCode == BillingClient.BillingResponseCode.OK) {
                        _isPremiumActive.value = true

                        // Notify the Family Code service of the new subscription.
                        FamilyCodeRepository(context).sendSubscriptionStatusUpdate(
                            true,
                            _isTrialActive.value,
                            installDate(),
                            productId = purchase.products.firstOrNull()
                        )
                    }
                }
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Skips the query once premium is known active, avoiding a reset to false on each resume.
        if (!_isPremiumActive.value) {
            updateEntitlements()
        }
    }

    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        when(result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Each purchase is handled in its own coroutine, so they may complete in any
                // order.
                purchases?.forEach { purchase ->
                    scope?.launch {
                        onPurchaseUpdate(purchase)
                    }
                }
            }

            // A cancelled purchase flow clears premium even if an earlier query had set it.
            BillingClient.BillingResponseCode.USER_CANCELED -> { _isPremiumActive.value = false }

            else -> { /* Can't handle this error right now! */ }
        }
    }

    private fun connectBilling() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                when(billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        scope?.launch { this@SubscriptionStore.onBillingSetupFinished() }
                    }
                    else -> billingClient?.startConnection(this)
                }
            }

            // A dropped connection is not re-established here.
            override fun onBillingServiceDisconnected() {
            }
        })
    }
}
