/*
 * Draws the lock screen and runs its two ways out: a remote unlock request sent by
 * RequestRemoteUnlockTask, and an on-device parent-password check in unlockLocally. The composable
 * keeps the request's loading flag and message, and the password field and its error, in
 * remembered state. The task writes the first pair; the local unlock button writes the error from
 * unlockLocally's return value, where null means success and leads to onLeave. unlockLocally reads
 * and updates the failure counters and the cached policy JSON in AppPreferences, then sends the
 * changed policy to the backend, keeping the local change even when that call fails.
 */
package com.peldarix.screentimeguardian.ui.lock

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.PolicyPayload
import com.peldarix.screentimeguardian.data.api.PutPolicyBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.PolicyExecutor
import com.peldarix.screentimeguardian.domain.PolicyRepository
import com.peldarix.screentimeguardian.service.PasswordHasher
import com.peldarix.screentimeguardian.service.SoundFeedbackService
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The title string for each lock reason that the monitor and the guard service pass. */
internal fun lockReasonTitle(reason: String?): Int = when (reason) {
    "forceLocked" -> R.string.lock_reason_remote_only
    "blockedPeriod" -> R.string.currently_blocked
    "eyeRest" -> R.string.lock_reason_eye_rest
    // The guard service's settings reason is matched through the constant on LockOverlayActivity;
    // null and any other string fall through to the time-limit title.
    LockOverlayActivity.REASON_GUARD_SETTINGS -> R.string.lock_reason_settings_blocked
    else -> R.string.lock_reason_time_limit
}

/**
 * The lock screen: why the app is locked, asking the parent to unlock, going back home, and the
 * parent-password unlock on the spot.
 */
@Composable
fun LockOverlayContent(onLeave: () -> Unit, preferences: AppPreferences, lockReason: String?) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remoteLoading disables the request button while a request runs, so repeated taps cannot
    // stack requests; remoteMessage holds the result text shown under the button, and null shows
    // nothing.
    val remoteLoading = remember { mutableStateOf(false) }
    val remoteMessage = remember { mutableStateOf<String?>(null) }
    // password holds the field text and is cleared after every attempt; passwordError stays null
    // until an attempt fails and is reset on each keystroke.
    val password = remember { mutableStateOf("") }
    val passwordError = remember { mutableStateOf<String?>(null) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(lockReasonTitle(lockReason)), style = MaterialTheme.typography.headlineSmall)
            // The task object is itself a suspend (CoroutineScope) -> Unit, so it is passed
            // directly as the launch block; it runs in the composition's scope and is cancelled
            // when the screen leaves composition.
            Button(
                onClick = { scope.launch(block = RequestRemoteUnlockTask(preferences, context, remoteLoading, remoteMessage)) },
                enabled = !remoteLoading.value,
                modifier = Modifier.fillMaxWidth(),
                content = LockOverlayButtonLabels.requestUnlockLabel,
            )
            remoteMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            // FLAG_ACTIVITY_NEW_TASK lets the home intent start from a context that is not an
            // activity; onLeave is called right after the home screen is launched.
            OutlinedButton(
                onClick = {
                    context.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    onLeave()
                },
                modifier = Modifier.fillMaxWidth(),
                content = LockOverlayButtonLabels.backHomeLabel,
            )
            Text(stringResource(R.string.unlock_locally_desc), style = MaterialTheme.typography.bodySmall)
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it; passwordError.value = null },
                label = { Text(stringResource(R.string.enter_parent_password)) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            passwordError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    scope.launch {
                        // The result is stored before the field is cleared and then read back:
                        // null means the password matched, so the success sound plays and onLeave
                        // runs; a message keeps the user here with the error shown.
                        passwordError.value = unlockLocally(context, preferences, password.value)
                        password.value = ""
                        if (passwordError.value == null) {
                            SoundFeedbackService.play(context, SoundFeedbackService.SoundType.CHILD_UNLOCK_SUCCESS)
                            onLeave()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.unlock_locally_btn)) }
        }
    }
}

/**
 * Checks the parent password under the 5-failure lockout; when it is right, opens the unlock
 * window of PolicyExecutor's daily-limit extension in the cached policy and on the backend.
 * Returns the message to show, or null when unlocked.
 */
internal suspend fun unlockLocally(context: Context, preferences: AppPreferences, password: String): String? {
    // One timestamp serves both the lockout check and any new lockout deadline, so the two agree
    // on the same instant.
    val now = System.currentTimeMillis()
    // A deadline still in the future rejects the attempt before the password is checked, so tries
    // during a lockout are not counted.
    if (preferences.unlockFailLockUntilMs.first() > now) return context.getString(R.string.password_locked_out)
    if (!PasswordHasher.verifyParentPassword(preferences, password)) {
        // The count grows by one per wrong password; for example, 2 stored becomes 3.
        // passwordLockoutUntilMs returns a deadline when that count calls for a lockout, or null
        // otherwise. Null is stored as 0, which the check above never treats as a lockout.
        val failures = preferences.unlockFailCount.first() + 1
        val lockUntil = PolicyExecutor.passwordLockoutUntilMs(failures, now)
        preferences.setUnlockFailures(failures, lockUntil ?: 0L)
        return context.getString(if (lockUntil != null) R.string.password_locked_out else R.string.password_incorrect)
    }
    // A correct password resets the failure count and deadline and clears eye-rest state before
    // the policy is touched. If the cached JSON does not parse into a policy, null is still
    // returned, so the caller treats it as unlocked with no window written.
    preferences.clearUnlockFailures()
    preferences.clearEyeRestState()
    val json = preferences.policyJson.first()
    val policy = PolicyRepository(preferences).parsePolicyFromJson(json) ?: return null
    // The window end comes from PolicyExecutor, using the policy's existing unlockUntil, its zone
    // and the same now; this single value is written both to the cache and to the backend below.
    val until = PolicyExecutor.computeUnlockUntilForDailyLimitLocalUnlock(policy.unlockUntil, PolicyExecutor.zoneOf(policy), Instant.ofEpochMilli(now))
    // The raw cached JSON is edited instead of re-serialising the parsed policy, so only
    // policy.unlockUntil changes and every other stored field, selection included, stays as it
    // was; the JSON must have a top-level policy object.
    val cached = JsonParser.parseString(json).asJsonObject
    cached.getAsJsonObject("policy").addProperty("unlockUntil", until)
    // Saving before the network call puts the local unlock in effect whatever the backend call
    // does.
    preferences.setPolicyJson(cached.toString())
    try {
        // The payload repeats the parsed policy's fields with the new window end; a null
        // forceLocked is sent as false.
        val payload = PolicyPayload(
            policy.dailyLimitMinutes, policy.blockedStart, policy.blockedEnd, policy.forceLocked ?: false, until,
            policy.eyeRestIntervalMinutes, policy.eyeRestRestMinutes,
        )
        // The selection is copied from the cached JSON as a loose map, or null when the key is
        // absent, so the backend receives the stored app selection unchanged beside the payload.
        @Suppress("UNCHECKED_CAST")
        val selection = Gson().fromJson(cached.get("selection"), Map::class.java) as Map<String, Any?>?
        RetrofitClient.apiService.putDevicePolicy(preferences.deviceId.first(), PutPolicyBody(payload, selection))
    } catch (_: Exception) {
        // The cached window holds until the next policy refresh, also offline.
    }
    return null
}
