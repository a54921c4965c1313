/*
 * Renders HelpScreen for the stored role as a composable lambda written directly against the
 * Composer. Its close callback is a MainHomeContentMainHomeContentClosure1x2x7x1x1 built from the
 * view model and kept in the composer's remembered slot. The callback is rebuilt only when the
 * view model changes or no value is stored yet.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Hosts [HelpScreen] for the given role; the close action is remembered per view model.
 */
internal class HelpScreenHost(
    private val role: String,
    private val viewModel: HomeViewModel,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // With no changed input flagged and skipping allowed, the group is skipped and HelpScreen
        // keeps its last output.
        if ((changed and 0x0b) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(803377890, changed, -1, "com.peldarix.screentimeguardian.ui.home.MainHomeContent.<anonymous>.<anonymous>.<anonymous> (MainHomeContent.kt:174)")
            composer.startReplaceableGroup(161017125)
            // Only the view model keys the remembered callback; role is passed straight to
            // HelpScreen on each run.
            val invalid = composer.changed(viewModel)
            var onClose = composer.rememberedValue()
            if (invalid || onClose === Composer.Empty) {
                onClose = MainHomeContentMainHomeContentClosure1x2x7x1x1(viewModel)
                composer.updateRememberedValue(onClose)
            }
            @Suppress("UNCHECKED_CAST")
            val closeHelp = onClose as () -> Unit
            composer.endReplaceableGroup()
            HelpScreen(role, closeHelp, composer, 0)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
