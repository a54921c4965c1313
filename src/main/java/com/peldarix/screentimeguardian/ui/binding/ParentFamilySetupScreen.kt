/*
 * Shows the parent's family step, switching on whether a family code is stored. With none, it
 * offers buttons to create a family or restore one by code. With one, it shows the code itself, an
 * invite-code field and an unbind button. Each button sets its own busy flag, then launches a task
 * object that calls createFamily, recoverFamily or submitInviteCode and clears that flag. Those
 * three suspend functions do their work on the IO dispatcher and return the text to show, or null
 * on success.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.ApplyInviteCodeBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The parent's family step: create a family or restore one by its code; once there is one, its
 * code to give the children, a friend's invite code, and unbinding.
 */
@Composable
fun ParentFamilySetupScreen(context: Context, preferences: AppPreferences) {
    val scope = rememberCoroutineScope()
    // Empty until the preference emits, so the create and restore view shows first.
    val familyCode = preferences.familyCode.collectAsState(initial = "")
    val loadingCreate = remember { mutableStateOf(false) }
    val loadingRestore = remember { mutableStateOf(false) }
    // An empty string means no message. The create and restore tasks only ever set it, so a
    // message stays until a later failure replaces it.
    val error = remember { mutableStateOf("") }
    val recoverFamilyCode = remember { mutableStateOf("") }
    val inviteCode = remember { mutableStateOf("") }
    val submittingInvite = remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (familyCode.value.isEmpty()) {
            Text(stringResource(R.string.parent_setup_hint_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.parent_setup_hint_desc), style = MaterialTheme.typography.bodyMedium)
            // Setting the flag before the launch disables the button until CreateFamilyTask clears
            // it.
            Button(
                onClick = {
                    loadingCreate.value = true
                    scope.launch(block = CreateFamilyTask(preferences, loadingCreate, error))
                },
                enabled = !loadingCreate.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.create_family)) }
            // The restore code is kept as typed; recoverFamily trims and uppercases it.
            OutlinedTextField(
                value = recoverFamilyCode.value,
                onValueChange = { recoverFamilyCode.value = it },
                label = { Text(stringResource(R.string.family_code_label)) },
                placeholder = { Text(stringResource(R.string.family_code_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Disabled while a restore is running, and while the field is blank or holds only
            // spaces.
            OutlinedButton(
                onClick = {
                    loadingRestore.value = true
                    scope.launch(block = RestoreFamilyTask(preferences, recoverFamilyCode, loadingRestore, error))
                },
                enabled = !loadingRestore.value && recoverFamilyCode.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.restore_family)) }
        } else {
            Text(stringResource(R.string.family_code), style = MaterialTheme.typography.titleMedium)
            // This is the code the children type into their join screen.
            Text(familyCode.value, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
            OutlinedTextField(
                value = inviteCode.value,
                onValueChange = { inviteCode.value = it },
                label = { Text(stringResource(R.string.invite_code_label)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // SubmitInviteCodeTask reports its result in a toast rather than in the error line
            // below, and it clears this field only on success.
            OutlinedButton(
                onClick = {
                    submittingInvite.value = true
                    scope.launch(block = SubmitInviteCodeTask(context, familyCode, inviteCode, submittingInvite))
                },
                enabled = !submittingInvite.value && inviteCode.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.invite_code_section)) }
            // Launched directly, with no confirmation step and no busy flag.
            TextButton(onClick = { scope.launch(block = ClearParentFamilyBindingTask(preferences)) }) {
                Text(stringResource(R.string.clear_family))
            }
        }
        // Drawn below both views, so a create or restore failure is still visible after the view
        // switches.
        if (error.value.isNotEmpty()) {
            Text(error.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Creates a family with this phone as its parent; returns the error to show, or null. */
suspend fun createFamily(preferences: AppPreferences): String? =
    withContext(Dispatchers.IO, CreateFamilyRequest(preferences)).third

/**
 * Binds this phone to an existing family: the family's device list confirms the code. Returns the
 * error to show, or null.
 */
suspend fun recoverFamily(preferences: AppPreferences, code: String): String? = withContext(Dispatchers.IO) {
    // The code is normalized first, so " ab12 " is both checked and saved as "AB12".
    val familyCode = code.trim().uppercase()
    try {
        // Listing the family's devices serves as the check: any 2xx status means the code exists.
        val response = RetrofitClient.apiService.listDevices(familyCode)
        when {
            response.isSuccessful -> {
                // Only the code is saved; this path stores no family id and no device id.
                preferences.setFamilyCode(familyCode)
                null
            }
            // A 404 gets its own not-found text. Any other status gets the failure prefix followed
            // by the number, so a 500 ends in 500.
            response.code() == 404 -> "未找到该家庭码"
            else -> "恢复失败: ${response.code()}"
        }
    } catch (e: Exception) {
        // Any exception, including a network failure, returns its message, or a fixed fallback
        // when the message is null.
        e.message ?: "网络错误"
    }
}

/** Applies a friend's invite code to this family; returns the message to show, or null on success. */
suspend fun submitInviteCode(familyCode: String, inviteCode: String): String? = withContext(Dispatchers.IO) {
    try {
        // Only the invite code is trimmed; the family code is sent as given.
        val response = RetrofitClient.apiService.applyInviteCode(ApplyInviteCodeBody(familyCode, inviteCode.trim()))
        if (response.isSuccessful) {
            null
        } else {
            // The backend says why in its error body's "error"; otherwise the status code.
            val raw = response.errorBody()?.string().orEmpty()
            // Parsing fails for an empty or non-JSON body, a non-object, or a missing or
            // non-string "error" field. runCatching turns each of these into null, so a 400 with
            // an HTML page shows the fallback ending in 400. A body of {"error":"expired"} shows
            // expired.
            runCatching { JsonParser.parseString(raw).asJsonObject.get("error").asString }.getOrNull() ?: "邀请码提交失败: ${response.code()}"
        }
    } catch (e: Exception) {
        // Same handling as recoverFamily: the exception's message, or a fixed fallback when it is
        // null.
        e.message ?: "网络错误"
    }
}
