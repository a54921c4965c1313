/*
 * Click handler forwarding to the view model's closeChildRuleSettings.
 */
package com.peldarix.screentimeguardian.ui.home

internal class DismissChildRuleSettingsAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeChildRuleSettings()
}
