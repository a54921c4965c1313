/*
 * Renders AboutScreen as a composable lambda written directly against the Composer, and gives it a
 * close callback that calls viewModel.closeAbout(). The callback lives in the composer's
 * remembered slot. It is rebuilt only when the view model instance changes or nothing is stored
 * yet, so AboutScreen gets the same lambda across recompositions.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Hosts [AboutScreen]; closing it goes through the view model.
 */
internal class AboutScreenHost(
    private val viewModel: HomeViewModel,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the change flags report no changed input and the composer allows skipping, the
        // whole group is skipped and AboutScreen keeps its last output.
        if ((changed and 0x0b) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(245393827, changed, -1, "com.peldarix.screentimeguardian.ui.home.MainHomeContent.<anonymous>.<anonymous>.<anonymous> (MainHomeContent.kt:186)")
            // This replaceable group brackets the remembered slot, and its start and end calls
            // must stay paired around it.
            composer.startReplaceableGroup(161029030)
            val invalid = composer.changed(viewModel)
            var onClose = composer.rememberedValue()
            if (invalid || onClose === Composer.Empty) {
                onClose = { viewModel.closeAbout() }
                composer.updateRememberedValue(onClose)
            }
            @Suppress("UNCHECKED_CAST")
            val closeAbout = onClose as () -> Unit
            composer.endReplaceableGroup()
            AboutScreen(closeAbout, composer, 0)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
