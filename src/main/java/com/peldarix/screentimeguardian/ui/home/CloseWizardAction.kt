/*
 * Click handler that forwards to the view model's closeWizard.
 */
package com.peldarix.screentimeguardian.ui.home

internal class CloseWizardAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeWizard()
}
