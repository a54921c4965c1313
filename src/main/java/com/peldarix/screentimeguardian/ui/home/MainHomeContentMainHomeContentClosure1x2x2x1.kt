package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x2x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Closes the diagnostics view through the view model.
     */
    override fun invoke() = viewModel.closeDiagnostics()
}
