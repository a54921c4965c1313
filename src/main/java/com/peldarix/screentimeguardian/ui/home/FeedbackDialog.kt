/*
 * Renders a feedback dialog that collects a message and an optional contact address, checks them,
 * sends them with FeedbackReporter.submit and reports the outcome. Each input and status flag is
 * held in remembered Compose state. The submit button validates the text, sets submitting, and
 * starts a coroutine that awaits the Result. On success it clears the fields, shows a confirmation
 * and closes the dialog after a short pause. On failure it shows the error. While submitting is
 * true, the button is disabled and every dismiss path is ignored.
 */
package com.peldarix.screentimeguardian.ui.home

import android.os.Build
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R
import kotlinx.coroutines.launch

/**
 * 給 family 內所有 device（parent + child 都用）的快速 feedback dialog。
 */
@Composable
fun FeedbackDialog(
    role: String,
    deviceId: String,
    familyCode: String,
    onDismiss: () -> Unit,
) {
    // Used in the click and result handlers to resolve error strings, because stringResource can
    // only be called during composition.
    val ctx = LocalContext.current
    var category by remember { mutableStateOf("bug") }
    var content by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    // True from a valid click until submit returns, and it blocks a second submission or closing
    // the dialog mid-request.
    var submitting by remember { mutableStateOf(false) }
    // A null value hides the error text; it is cleared whenever the content changes and again
    // before a valid submission.
    var error by remember { mutableStateOf<String?>(null) }
    var success by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    val appVersion = "2.0"
    val osVersion = Build.VERSION.RELEASE
    // For example, role "child" gives "android_child", and any value other than "parent" or
    // "child" falls back to "android".
    val platform = when (role) {
        "parent" -> "android_parent"
        "child" -> "android_child"
        else -> "android"
    }

    // Outside taps and back presses are ignored while a request is in flight, matching the cancel
    // button.
    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        title = {
            Text(
                text = stringResource(R.string.feedback_title),
                style = MaterialTheme.typography.headlineSmall,
            )
        },
        text = {
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(R.string.feedback_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))

                // take(5000) truncates pasted text to 5000 characters, and any edit clears a stale
                // validation or server error.
                OutlinedTextField(
                    value = content,
                    onValueChange = {
                        content = it.take(5000)
                        error = null
                    },
                    label = { Text(stringResource(R.string.feedback_label_content)) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )
                Spacer(Modifier.height(8.dp))
                // Capped at 255 characters; a blank value is sent as null rather than an empty
                // string.
                OutlinedTextField(
                    value = contact,
                    onValueChange = { contact = it.take(255) },
                    label = { Text(stringResource(R.string.feedback_label_contact)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )

                if (error != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = error!!,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (success) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.feedback_success),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            Button(
                enabled = !submitting,
                onClick = {
                    val trimmed = content.trim()
                    if (trimmed.isEmpty()) {
                        // The checks use the trimmed text, so "  ab  " trims to "ab", has length 2
                        // and fails the five-character minimum.
                        error = ctx.getString(R.string.feedback_content_required)
                        return@Button
                    }
                    if (trimmed.length < 5) {
                        error = ctx.getString(R.string.feedback_error_too_short)
                        return@Button
                    }
                    error = null
                    submitting = true
                    scope.launch {
                        // Sends the untrimmed content, since trimming was only used for
                        // validation; this suspends until a Result comes back.
                        val result = FeedbackReporter.submit(
                            category = category,
                            content = content,
                            contactEmail = contact.ifBlank { null },
                            appVersion = appVersion,
                            osVersion = osVersion,
                            deviceId = deviceId,
                            familyCode = familyCode,
                            platform = platform,
                        )
                        // Reset before the Result is handled, so both outcomes re-enable the
                        // button and dismissal.
                        submitting = false
                        result.fold(
                            onSuccess = {
                                success = true
                                content = ""
                                contact = ""
                                // 短暫顯示成功訊息後自動關閉
                                scope.launch {
                                    // Waits 1200 ms so the success text stays visible; this
                                    // coroutine is cancelled if the dialog leaves composition
                                    // first.
                                    kotlinx.coroutines.delay(1_200)
                                    onDismiss()
                                }
                            },
                            onFailure = { e ->
                                error = e.message
                                    ?: ctx.getString(R.string.feedback_error_unknown)
                            },
                        )
                    }
                },
            ) {
                Text(stringResource(R.string.feedback_submit))
            }
        },
        dismissButton = {
            TextButton(
                onClick = { if (!submitting) onDismiss() },
            ) {
                Text(stringResource(R.string.feedback_cancel))
            }
        },
    )
}
