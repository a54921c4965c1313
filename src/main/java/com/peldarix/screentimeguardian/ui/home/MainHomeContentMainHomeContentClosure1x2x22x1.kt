package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x22x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Dismisses the more menu; 1x2x23's button does the same.
     */
    override fun invoke() = viewModel.closeMoreMenu()
}
