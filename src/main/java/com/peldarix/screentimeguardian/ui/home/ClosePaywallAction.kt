/*
 * Function object that, when invoked, calls closePaywall on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class ClosePaywallAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closePaywall()
    }
}
