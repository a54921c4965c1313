/*
 * Click handler forwarding to the view model's closePaywall.
 */
package com.peldarix.screentimeguardian.ui.home

internal class DismissPaywallAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.closePaywall()
}
