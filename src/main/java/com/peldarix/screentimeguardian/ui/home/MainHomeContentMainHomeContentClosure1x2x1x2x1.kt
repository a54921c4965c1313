package com.peldarix.screentimeguardian.ui.home

/**
 * Opens the paywall unconditionally, with no premium check first.
 */
internal class MainHomeContentMainHomeContentClosure1x2x1x2x1(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.openPaywall()
}
