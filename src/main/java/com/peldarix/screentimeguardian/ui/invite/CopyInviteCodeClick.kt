/*
 * Copy-button handler. It puts the current invite code on the Compose clipboard as plain text,
 * then sets copySuccessState, which CopyInviteCodeLabel reads to switch the button text. Finally
 * it shows a short toast.
 */
package com.peldarix.screentimeguardian.ui.invite

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.peldarix.screentimeguardian.R

internal class CopyInviteCodeClick(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val inviteCodeState: MutableState<String>,
    private val copySuccessState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        clipboardManager.setText(AnnotatedString(inviteCodeState.value))
        copySuccessState.value = true
        Toast
            .makeText(
                context,
                context.getString(R.string.invite_copied),
                Toast.LENGTH_SHORT,
            ).show()
    }
}
