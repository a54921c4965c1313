package com.peldarix.screentimeguardian.ui.home

/**
 * Opens the paywall unconditionally, with no premium check first.
 */
internal class OpenPaywallAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.openPaywall()
}
