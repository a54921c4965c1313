/*
 * Button content for the copy action. It reads copySuccessState during composition, so when that
 * flag is set the label recomposes from the copy text to the copied text. The Text is emitted into
 * the calling button's row.
 */
package com.peldarix.screentimeguardian.ui.invite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.peldarix.screentimeguardian.R

internal class CopyInviteCodeLabel(
    private val copySuccessState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        val label = if (copySuccessState.value) {
            stringResource(R.string.invite_copied)
        } else {
            stringResource(R.string.invite_copy)
        }
        Text(text = label)
    }
}
