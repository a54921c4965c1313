/*
 * Click handler that only forwards the click to HomeViewModel.closeWizard.
 */
package com.peldarix.screentimeguardian.ui.home

/** Closes the setup wizard. */
internal class CloseWizardClick(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeWizard()
    }
}
