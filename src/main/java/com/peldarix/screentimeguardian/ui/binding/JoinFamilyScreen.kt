/*
 * Shows the child's family step as one of two views, chosen by the stored device id: a join form
 * while it is empty, and the joined family code with an exit button once it is set. The form, the
 * joined view and the exit dialog all share one error state, so the last message set shows both
 * under the column and inside the dialog. The small set helpers only write a state's value, and
 * userFacingJoinError turns a join exception into text for that error state.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * The child's family step: join with the family code and a device name; once joined, leaving the
 * family needs the parent password.
 */
@Composable
fun JoinFamilyScreen(context: Context, preferences: AppPreferences) {
    val scope = rememberCoroutineScope()
    // Starts as an empty string until the preference emits, so the join form is what shows on the
    // first frame.
    val deviceId = preferences.deviceId.collectAsState(initial = "")
    // Also starts empty. It decides whether the clear button appears and what code the joined view
    // prints.
    val storedFamilyCode = preferences.familyCode.collectAsState(initial = "")
    // Local text of the code field, separate from the stored code, which changes only through
    // preferences.
    val familyCode = remember { mutableStateOf("") }
    // Prefilled with the phone model, or empty when Build.MODEL is null.
    val name = remember { mutableStateOf(Build.MODEL.orEmpty()) }
    // Null means no message to show.
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    val showClearConfirm = remember { mutableStateOf(false) }
    // Password typed in the exit dialog, passed on as the state holder itself rather than its
    // text.
    val clearPassword = remember { mutableStateOf("") }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // An empty device id means this phone has not joined yet, even if a family code is already
        // stored.
        if (deviceId.value.isEmpty()) {
            Text(stringResource(R.string.join_family_screen_hint), style = MaterialTheme.typography.bodyMedium)
            // Each edit is trimmed and uppercased before it is stored, so typing " ab12 " yields
            // "AB12", and any shown error is cleared.
            OutlinedTextField(
                value = familyCode.value,
                onValueChange = { setJoinFamilyCode(familyCode, it.trim().uppercase()); setJoinError(error, null) },
                label = { Text(stringResource(R.string.family_code_label)) },
                placeholder = { Text(stringResource(R.string.family_code_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Free text for the device name. It is trimmed only when the join is launched.
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = { Text(stringResource(R.string.device_name_label)) },
                placeholder = { Text(stringResource(R.string.device_name_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Setting loading before the launch disables the button. It is also disabled while the
            // code is blank, for example after typing only spaces, since edits are trimmed.
            Button(
                onClick = {
                    setJoinLoading(loading, true)
                    scope.launch { joinChildRegistration(preferences, context, name.value.trim(), familyCode, error, loading) }
                },
                enabled = !loading.value && familyCode.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.join_family)) }
            // A binding left half-done (a code without a device) can be cleared without a password.
            if (storedFamilyCode.value.isNotEmpty()) {
                // ResetJoinFormTask clears the stored binding, then empties the local code field
                // and the error.
                TextButton(onClick = { scope.launch(block = ResetJoinFormTask(preferences, familyCode, error)) }) {
                    Text(stringResource(R.string.clear_family))
                }
            }
        } else {
            // Joined view: the code shown is the stored one, not the local field text.
            Text(stringResource(R.string.family_code_label) + "：" + storedFamilyCode.value, style = MaterialTheme.typography.titleMedium)
            // Exiting is not immediate; this only opens the password dialog below.
            TextButton(onClick = { setShowClearConfirm(showClearConfirm, true) }) { Text(stringResource(R.string.exit_family)) }
        }
        // Shown in either view. While the dialog is open, the same message also appears inside it.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }

    // Drawn outside the Column, so the dialog depends only on its flag and not on which view is
    // showing.
    if (showClearConfirm.value) {
        // Dismissing only hides the dialog; the typed password stays in its state.
        AlertDialog(
            onDismissRequest = { setShowClearConfirm(showClearConfirm, false) },
            title = { Text(stringResource(R.string.exit_family)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.exit_family_confirm))
                    // Editing the password clears the shared error, so any earlier message
                    // disappears as soon as the user retypes.
                    OutlinedTextField(
                        value = clearPassword.value,
                        onValueChange = { clearPassword.value = it; setJoinError(error, null) },
                        label = { Text(stringResource(R.string.exit_family_password_hint)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Button(onClick = { scope.launch { confirmClearFamily(context, preferences, clearPassword, familyCode, error, showClearConfirm) } }) {
                    Text(stringResource(R.string.confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { setShowClearConfirm(showClearConfirm, false) }) { Text(stringResource(R.string.feedback_cancel)) }
            },
        )
    }
}

internal fun setJoinError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun setJoinFamilyCode(familyCode: MutableState<String>, value: String) {
    familyCode.value = value
}

internal fun setJoinLoading(loading: MutableState<Boolean>, value: Boolean) {
    loading.value = value
}

internal fun clearPasswordOf(clearPassword: MutableState<String>): String = clearPassword.value

internal fun setShowClearConfirm(showClearConfirm: MutableState<Boolean>, value: Boolean) {
    showClearConfirm.value = value
}

/** What a failed join tells the user: no network, or the failure's own message. */
internal fun userFacingJoinError(context: Context, e: Exception): String =
    if (e is IOException) context.getString(R.string.network_unreachable) else e.message ?: context.getString(R.string.family_code_not_found)
