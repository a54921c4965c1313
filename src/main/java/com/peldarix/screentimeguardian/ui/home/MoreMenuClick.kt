/*
 * Click handler that only forwards the click to HomeViewModel.openMoreMenu.
 */
package com.peldarix.screentimeguardian.ui.home

/** Opens the more menu. */
internal class MoreMenuClick(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openMoreMenu()
    }
}
