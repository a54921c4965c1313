/*
 * Function object that closes the more menu first, then calls openAccountDeletion on the view
 * model.
 */
package com.peldarix.screentimeguardian.ui.home

private class OpenAccountDeletionAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeMoreMenu()
        viewModel.openAccountDeletion()
    }
}
