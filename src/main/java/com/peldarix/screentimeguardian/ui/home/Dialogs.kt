/*
 * Provides the parent-password dialogs: checking the password, setting one, leaving the family and
 * changing it. Each dialog keeps its typed text and error message in remembered MutableState. It
 * passes those states to separate handler objects for text changes and for the confirm button, and
 * shows the error, when there is one, under the fields. The confirm handlers get a coroutine scope
 * tied to the dialog's composition. In every dialog, both the cancel button and an outside
 * dismissal call onDismiss. The accessor functions at the end read and write such states directly.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences

/** A password field as the parent-password dialogs show it. */
@Composable
private fun PasswordField(value: String, label: String, onValueChange: (String) -> Unit) {
    // The masking only changes what is drawn; the value passed back through onValueChange is the
    // plain typed text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true,
    )
}

/**
 * Shows nothing when error is null; otherwise it shows the message in the theme's error colour and
 * small body style.
 */
@Composable
private fun ErrorText(error: String?) {
    error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
}

/** Asks for the parent password; [onPasswordVerified] runs only when it is right. */
@Composable
fun VerifyPasswordDialog(
    context: Context,
    preferences: AppPreferences,
    onDismiss: () -> Unit,
    onPasswordVerified: () -> Unit,
    verifyHint: String? = null,
) {
    // This scope is cancelled when the dialog leaves composition, and any work launched in it is
    // cancelled too.
    val scope = rememberCoroutineScope()
    // Remembered without keys, so the typed text and error survive recomposition but start empty
    // each time the dialog is shown again.
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.enter_parent_password)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // An optional line above the field; a null hint shows nothing.
                verifyHint?.let { Text(it) }
                PasswordField(password.value, stringResource(R.string.password), VerifyPasswordInput(password, error))
                ErrorText(error.value)
            }
        },
        confirmButton = {
            Button(onClick = VerifyPasswordSubmit(scope, onPasswordVerified, context, preferences, password, error)) {
                Text(stringResource(R.string.confirm))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.feedback_cancel)) } },
    )
}

/** Sets the parent password (two matching entries of at least 6 characters), then [onPasswordSet]. */
@Composable
fun SetupPasswordForAdjustRulesDialog(preferences: AppPreferences, onDismiss: () -> Unit, onPasswordSet: () -> Unit) {
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.password_not_set)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PasswordField(password.value, stringResource(R.string.password), SetupPasswordChanged(password, error))
                // This label is a literal, not a string resource, so it shows the same text in
                // every locale.
                PasswordField(confirmPassword.value, "确认密码", SetupConfirmPasswordChanged(confirmPassword, error))
                ErrorText(error.value)
            }
        },
        confirmButton = {
            Button(onClick = SetupPasswordConfirmClick(scope, password, confirmPassword, error, preferences, onPasswordSet)) {
                Text(stringResource(R.string.confirm))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.feedback_cancel)) } },
    )
}

/**
 * Leaves the family on this phone. With [needsPassword] the parent password must be typed first,
 * and it is cleared with the family.
 */
@Composable
fun ExitFamilyDialog(context: Context, preferences: AppPreferences, needsPassword: Boolean, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.exit_family)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.exit_family_confirm))
                // Without needsPassword no field is drawn, so nothing on screen can fill the
                // password state the confirm handler receives.
                if (needsPassword) {
                    PasswordField(password.value, stringResource(R.string.exit_family_password_hint), ExitFamilyPasswordChanged(password, error))
                }
                ErrorText(error.value)
            }
        },
        confirmButton = {
            Button(onClick = ExitFamilyConfirmClick(scope, needsPassword, context, onDismiss, preferences, password, error)) {
                Text(stringResource(R.string.confirm))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.feedback_cancel)) } },
    )
}

/**
 * Changes the parent password: the current one, then the new one twice. With none set yet, it
 * sets one.
 */
@Composable
fun ChangePasswordDialog(preferences: AppPreferences, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The initial value is null until the first stored value arrives, which tells loading apart
    // from an empty hash.
    val hash = preferences.parentPasswordHash.collectAsState(initial = null)
    val current = remember { mutableStateOf("") }
    val new = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // Once done is true, the dialog replaces the three fields with a confirmation message and a
    // single button that just calls onDismiss.
    val done = remember { mutableStateOf(false) }
    when {
        // While the stored hash is still loading, nothing is shown.
        hash.value == null -> Unit
        // Here the hash is known to be non-null, so this branch means no password is set and the
        // setup dialog stands in; finishing it simply calls onDismiss. Once done is true, the
        // change dialog stays up even if the hash reads empty.
        hash.value.isNullOrEmpty() && !done.value -> SetupPasswordForAdjustRulesDialog(preferences, onDismiss, onPasswordSet = onDismiss)
        else -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("修改家长密码") },
            text = {
                if (done.value) {
                    Text("家长密码已修改")
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // These labels, like the title and the done message, are literals rather
                        // than string resources.
                        PasswordField(current.value, "当前密码", ChangePasswordCurrentChange(current, error))
                        PasswordField(new.value, "新密码", ChangePasswordNewChange(new, error))
                        PasswordField(confirm.value, "确认新密码", ChangePasswordConfirmChange(confirm, error))
                        ErrorText(error.value)
                    }
                }
            },
            confirmButton = {
                if (done.value) {
                    Button(onClick = onDismiss) { Text(stringResource(R.string.confirm)) }
                } else {
                    Button(onClick = ChangePasswordSubmitAction(scope, current, new, confirm, error, preferences, done)) {
                        Text(stringResource(R.string.confirm))
                    }
                }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.feedback_cancel)) } },
        )
    }
}

/**
 * Plain accessors that read or assign the value of the MutableState they are given. Assigning
 * recomposes every composable that reads that state.
 */
internal fun getSetupPassword(passwordState: MutableState<String>): String = passwordState.value

internal fun setSetupPassword(passwordState: MutableState<String>, value: String) {
    passwordState.value = value
}

internal fun getSetupConfirmPassword(confirmPasswordState: MutableState<String>): String = confirmPasswordState.value

internal fun setSetupConfirmPassword(confirmPasswordState: MutableState<String>, value: String) {
    confirmPasswordState.value = value
}

internal fun setSetupError(errorState: MutableState<String?>, value: String?) {
    errorState.value = value
}

/**
 * Same pattern for the exit-family password and error states.
 */
internal fun setExitFamilyPassword(passwordState: MutableState<String>, value: String) {
    passwordState.value = value
}

internal fun setExitFamilyError(errorState: MutableState<String?>, value: String?) {
    errorState.value = value
}

/**
 * Same pattern for the current, new and confirm password fields of ChangePasswordDialog.
 */
internal fun getCurrentPassword(state: MutableState<String>): String = state.value

internal fun setCurrentPassword(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun getNewPassword(state: MutableState<String>): String = state.value

internal fun setNewPassword(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun getConfirmPassword(state: MutableState<String>): String = state.value

internal fun setConfirmPassword(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setError(errorState: MutableState<String?>, value: String?) {
    errorState.value = value
}

/**
 * Setting true on the state that ChangePasswordDialog remembers as done swaps its entry fields for
 * the confirmation message.
 */
internal fun setDone(doneState: MutableState<Boolean>, value: Boolean) {
    doneState.value = value
}
