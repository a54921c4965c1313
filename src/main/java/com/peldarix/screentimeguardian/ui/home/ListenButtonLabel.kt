package com.peldarix.screentimeguardian.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

internal class ListenButtonLabel(
    private val isListening: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The label reads the listening state during composition, so it switches between listening
        // and start text whenever that state changes.
        val text = stringResource(
            if (readIsListening(isListening)) {
                R.string.voice_listening
            } else {
                R.string.voice_start
            }
        )
        Text(text = text)
    }
}
