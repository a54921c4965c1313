/*
 * Click handler that opens voice control when canUsePremium is true, and otherwise opens the
 * paywall.
 */
package com.peldarix.screentimeguardian.ui.home

internal class VoiceControlClick(
    private val canUsePremium: Boolean,
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        if (canUsePremium) {
            viewModel.openVoiceControl()
        } else {
            viewModel.openPaywall()
        }
    }
}
