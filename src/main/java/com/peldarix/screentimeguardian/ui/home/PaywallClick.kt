/*
 * Click handler that records a paywall_viewed telemetry event and then opens the paywall through
 * the view model.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import com.peldarix.screentimeguardian.domain.Telemetry

internal class PaywallClick(private val context: Context, private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() {
        Telemetry.record(context, "paywall_viewed")
        viewModel.openPaywall()
    }
}
