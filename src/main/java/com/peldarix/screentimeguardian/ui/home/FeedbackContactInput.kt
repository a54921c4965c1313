/*
 * Text-change handler that only stores the typed contact; it clears no error.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class FeedbackContactInput(
    private val contactState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        contactState.value = it
    }
}
