/*
 * Function object that, when invoked, calls closeVoiceControl on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class CloseVoiceControlAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeVoiceControl()
    }
}
