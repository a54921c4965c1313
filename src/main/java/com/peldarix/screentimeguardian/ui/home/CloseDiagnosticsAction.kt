/*
 * Function object that, when invoked, calls closeDiagnostics on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class CloseDiagnosticsAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeDiagnostics()
    }
}
