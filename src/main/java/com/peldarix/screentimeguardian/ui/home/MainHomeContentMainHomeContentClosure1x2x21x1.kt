package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x21x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Closes voice control, which only premium users can open.
     */
    override fun invoke() = viewModel.closeVoiceControl()
}
