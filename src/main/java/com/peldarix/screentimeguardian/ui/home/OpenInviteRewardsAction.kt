/*
 * Function object that closes the more menu first, then calls openInviteRewards on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class OpenInviteRewardsAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeMoreMenu()
        viewModel.openInviteRewards()
    }
}
