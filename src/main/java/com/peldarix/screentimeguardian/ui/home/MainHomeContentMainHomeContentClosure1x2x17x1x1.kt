package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x17x1x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Closes the child rule settings opened after a password step.
     */
    override fun invoke() = viewModel.closeChildRuleSettings()
}
