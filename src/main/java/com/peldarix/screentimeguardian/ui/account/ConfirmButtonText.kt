/*
 * Picks the delete button's label: the confirm string while the shared confirmation state reads as
 * confirming, and the next-step string otherwise.
 */
package com.peldarix.screentimeguardian.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

internal class ConfirmButtonText(
    private val confirmState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // ConfirmDeleteClick arms this same confirmState on its first click, so the label changes
        // between the two clicks.
        val text = if (isConfirming(confirmState)) {
            stringResource(R.string.account_delete_confirm)
        } else {
            stringResource(R.string.account_delete_next)
        }
        Text(text)
    }
}
