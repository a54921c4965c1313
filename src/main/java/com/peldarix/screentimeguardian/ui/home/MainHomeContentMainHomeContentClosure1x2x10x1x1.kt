package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x10x1x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Closes the wizard opened when no parent password hash exists.
     */
    override fun invoke() = viewModel.closeWizard()
}
