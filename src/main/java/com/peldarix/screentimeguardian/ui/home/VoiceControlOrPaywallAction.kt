/*
 * Opens voice control when premium features can be used, and otherwise opens the paywall.
 */
package com.peldarix.screentimeguardian.ui.home

internal class VoiceControlOrPaywallAction(
    private val canUsePremium: Boolean,
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        if (canUsePremium) viewModel.openVoiceControl() else viewModel.openPaywall()
    }
}
