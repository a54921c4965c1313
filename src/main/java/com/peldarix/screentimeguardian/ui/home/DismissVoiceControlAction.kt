/*
 * Click handler forwarding to the view model's closeVoiceControl.
 */
package com.peldarix.screentimeguardian.ui.home

internal class DismissVoiceControlAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeVoiceControl()
}
