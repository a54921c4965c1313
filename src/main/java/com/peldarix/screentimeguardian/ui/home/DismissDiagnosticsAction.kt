/*
 * Click handler forwarding to the view model's closeDiagnostics.
 */
package com.peldarix.screentimeguardian.ui.home

internal class DismissDiagnosticsAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeDiagnostics()
}
