/*
 * Calls submitInviteCode with the current family code and invite text, clears the submitting flag,
 * then shows a toast. A null result means success, which brings a fixed success toast and an
 * emptied field. Any other result is shown as given, and the field keeps its text for another try.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

// Submits the entered invite code and reports the outcome in a toast.
internal class SubmitInviteCodeTask(
    private val context: Context,
    private val familyCodeState: State<String>,
    private val inviteCodeState: MutableState<String>,
    private val submittingInviteState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = submitInviteCode(familyCodeState.value, inviteCodeState.value)
        submittingInviteState.value = false
        if (result == null) {
            Toast.makeText(context, "您已通过好友邀请加入，感谢使用屏卫。", Toast.LENGTH_SHORT).show()
            inviteCodeState.value = ""
        } else {
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show()
        }
    }
}
