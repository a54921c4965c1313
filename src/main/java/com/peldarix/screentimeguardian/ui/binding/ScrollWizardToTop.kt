package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the wizard content back to the top.
 */
internal class ScrollWizardToTop(
    private val scrollState: ScrollState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The caller's coroutine suspends until the jump is applied; offset 0 is always in range.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Jumps to offset 0 without animation, so the content shown next starts at its top.
        scrollState.scrollTo(0)
    }
}
