/*
 * Click handler forwarding to the view model's closeAdjustRulesPassword.
 */
package com.peldarix.screentimeguardian.ui.home

internal class DismissAdjustRulesPasswordAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeAdjustRulesPassword()
}
