package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x18x1x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Closes the paywall, whichever tap opened it.
     */
    override fun invoke() = viewModel.closePaywall()
}
