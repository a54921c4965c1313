package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x20x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Closes the feedback view through the view model.
     */
    override fun invoke() = viewModel.closeFeedback()
}
