/*
 * Stores the typed feedback text and resets the error, so a stale message disappears on the next
 * keystroke.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class FeedbackContentInput(
    private val contentState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        contentState.value = it
        errorState.value = null
    }
}
