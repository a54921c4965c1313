/*
 * Click handler with the same body as MoreMenuClick, which calls openMoreMenu.
 */
package com.peldarix.screentimeguardian.ui.home

internal class OpenMoreMenuClick(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openMoreMenu()
    }
}
