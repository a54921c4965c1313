/*
 * Runs Robolectric tests of the paywall and SubscriptionStore against BillingStandIn's shared
 * lists and BackendRule. Each test sets the app's first-install time and builds a store. It then
 * waits on the main looper until the store reports a positive install date before it asserts. The
 * rule chain wraps the compose rule inside the backend rule, and emptyTheStore clears
 * BillingStandIn after every test.
 */
package com.peldarix.screentimeguardian.ui.subscription

import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.Purchase
import com.peldarix.screentimeguardian.BackendRule
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.awaitUntil
import com.peldarix.screentimeguardian.domain.SubscriptionProductID
import com.peldarix.screentimeguardian.domain.SubscriptionStore
import com.peldarix.screentimeguardian.eventually
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    private val backend = BackendRule()
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @After
    fun emptyTheStore() {
        // BillingStandIn is a Kotlin object, so its lists outlive a test; without this, one test's
        // purchase would leak into the next.
        BillingStandIn.products.clear()
        BillingStandIn.purchases.clear()
    }

    private fun text(id: Int, vararg args: Any) = backend.context.getString(id, *args)

    /** The store as the home screen builds it, once it has read the install time. */
    private fun store(installedDaysAgo: Long): SubscriptionStore {
        // The shadow package info lets the test set firstInstallTime; for example,
        // installedDaysAgo = 8 gives now minus 691,200,000 ms, computed in Long.
        shadowOf(backend.context.packageManager).getInternalMutablePackageInfo(backend.context.packageName).firstInstallTime =
            System.currentTimeMillis() - installedDaysAgo * 24 * 3600_000L
        val store = SubscriptionStore(backend.context, backend.prefs)
        // The block stays null until firstInstallDate is positive, and it idles the main looper on
        // each try so posted work can run.
        eventually { shadowOf(Looper.getMainLooper()).idle(); store.firstInstallDate.value.takeIf { it > 0 } }
        return store
    }

    @Test
    fun unpaidStoreShowsTheBackendPricesAndStaysFree() {
        val store = store(installedDaysAgo = 30)
        compose.setContent { PaywallScreen(store, onClose = {}) }
        compose.awaitUntil { compose.onAllNodesWithText(text(R.string.paywall_reference_monthly, "¥12 / 月")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text(R.string.paywall_reference_yearly, "¥98 / 年")).assertExists()
        // no product in the store: the plan's button does nothing
        compose.onAllNodesWithText(text(R.string.paywall_price_fallback)).onFirst().performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.paywall_restore)).performScrollTo().performClick()
        compose.waitForIdle()
        // A 30-day-old install is past the trial, so with no purchase neither flag may be set.
        assertFalse(store.isPremiumActive.value)
        assertFalse(store.canUsePremiumFeatures)
        compose.onNodeWithText(text(R.string.paywall_premium_active)).assertDoesNotExist()
    }

    @Test
    fun aPurchaseWithoutAValidSignatureIsNotPremium() {
        BillingStandIn.purchases += Purchase(
            """{"productIds":["${SubscriptionProductID.MONTHLY}"],"purchaseToken":"t1","purchaseState":1}""", "c2lnbmF0dXJl",
        )
        val store = store(installedDaysAgo = 30)
        store.restorePurchases()
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        assertFalse(store.isPremiumActive.value)
        // The stub's acknowledgePurchase marks a matching token as acknowledged, so false here
        // shows that no acknowledgement was attempted.
        assertFalse(BillingStandIn.purchases.single().isAcknowledged)
    }

    @Test
    fun theFirstSevenDaysAfterInstallAreATrial() {
        assertTrue(store(installedDaysAgo = 1).canUsePremiumFeatures)
        // Days 1 and 8 fall on either side of the seven-day trial boundary.
        assertFalse(store(installedDaysAgo = 8).canUsePremiumFeatures)
    }
}
