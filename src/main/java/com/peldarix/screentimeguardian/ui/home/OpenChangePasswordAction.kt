/*
 * Function object that closes the more menu first, then calls openChangePassword on the view
 * model.
 */
package com.peldarix.screentimeguardian.ui.home

private class OpenChangePasswordAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeMoreMenu()
        viewModel.openChangePassword()
    }
}
