package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x1x3x1(
    private val canUsePremium: Boolean,
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        // canUsePremium is fixed at construction, so a changed entitlement needs a new instance.
        if (canUsePremium) viewModel.openVoiceControl() else viewModel.openPaywall()
    }
}
