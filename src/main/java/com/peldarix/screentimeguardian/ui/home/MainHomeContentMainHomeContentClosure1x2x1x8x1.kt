package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x1x8x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Opens the more menu; closing happens through closeMoreMenu elsewhere.
     */
    override fun invoke() = viewModel.openMoreMenu()
}
