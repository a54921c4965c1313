/*
 * Builds the child-device setup card, which checks each required permission against the live
 * system state, shows one badge row per step, and offers an enable-all flow that opens one system
 * screen at a time. ChildRequiredSteps owns the queue state: beginChildRequiredSteps seeds it, and
 * the notification-permission callback and the ON_RESUME observer advance it. openStep maps each
 * step to a PermissionHelper call. DeviceOwnerSetup builds a provisioning payload off the main
 * thread, and QrImage draws it as a QR code. checksumOfFile and signatureChecksum return base64url
 * SHA-256 digests of a file and of the app's signing certificate.
 */
package com.peldarix.screentimeguardian.ui.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.service.DeviceOwnerController
import com.peldarix.screentimeguardian.service.OemSetupGuide
import com.peldarix.screentimeguardian.service.PermissionHelper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** Hub hint listing each child setup step with a per-step enabled badge (verified live, per device). */
@Composable
fun ChildRequiredSteps(context: Context) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Counter bumped on every ON_RESUME. Its value is never shown; it only serves as the remember
    // key, so changing it makes every status check below run again.
    val tick = remember { mutableIntStateOf(0) }
    // Live: each permission verified from the current system state. Re-checked on every resume so
    // it follows toggles made in Settings.
    val usage = remember(tick.intValue) { PermissionHelper.hasUsageStatsPermission(context) }
    val overlay = remember(tick.intValue) { PermissionHelper.hasOverlayPermission(context) }
    val battery = remember(tick.intValue) { PermissionHelper.isIgnoringBatteryOptimizations(context) }
    val notify = remember(tick.intValue) { PermissionHelper.notificationsEnabled(context) }
    val accessibility = remember(tick.intValue) { PermissionHelper.isAccessibilityEnabled(context) }
    val deviceAdmin = remember(tick.intValue) { PermissionHelper.isDeviceAdmin(context) }
    val deviceOwner = remember(tick.intValue) { DeviceOwnerController.isDeviceOwner(context) }
    // Keyed on nothing, so the brand is computed once per composition, because manufacturer and
    // brand don't change while the app runs.
    val brand = remember { OemSetupGuide.brandOf(Build.MANUFACTURER, Build.BRAND) }
    // Sequential confirm-all: a queue (pending[0] is the current step) walked one system dialog
    // at a time, advanced only once the user has answered the previous one.
    val pending = remember { mutableStateOf(emptyList<ConfirmStep>()) }
    // true once a settings screen has been opened. Cleared (and the popup relaunched) only when
    // that screen returns — so a permission popup the user answers in place does NOT trigger a
    // spurious relaunch. Closing a special settings page and returning here is what fires the next popup.
    val awaitingSettings = remember { mutableStateOf(false) }
    // The POST_NOTIFICATIONS callback already moves the queue forward. Ignore the resume that
    // immediately follows its system dialog so notifications-only confirmation does not replay.
    val ignoreNextResume = remember { mutableStateOf(false) }
    // The callback ignores the granted/denied result. It always pops the head of the queue, which
    // is the NOTIFY step just answered, and then opens the next step. For example, [NOTIFY,
    // BATTERY, ADMIN] becomes [BATTERY, ADMIN], awaitingSettings is set, and the battery request
    // opens.
    val notificationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        ignoreNextResume.value = true
        pending.value = pending.value.drop(1)
        when (val nextStep = pending.value.firstOrNull()) {
            null -> Unit
            ConfirmStep.NOTIFY -> Unit // NOTIFY is not relaunched from its own callback.
            else -> {
                awaitingSettings.value = true
                openStep(context, nextStep)
            }
        }
    }
    // Local shorthand so the buttons can start a queue without passing all the shared state each
    // time.
    fun begin(steps: List<ConfirmStep>) =
        beginChildRequiredSteps(notificationLauncher, context, pending, awaitingSettings, steps)
    // Keyed on the lifecycle owner, and the observer is removed in onDispose, so only one observer
    // is attached per owner.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, ev ->
            if (ev != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
            // Bumped before the early return, so the badges refresh even on the resume that is
            // otherwise ignored.
            tick.intValue++
            if (ignoreNextResume.value) {
                ignoreNextResume.value = false
                return@LifecycleEventObserver
            }
            // Relaunch the next popup only when a settings screen has come back.
            if (awaitingSettings.value) {
                awaitingSettings.value = false
                // Drops the step whose screen has just returned, whether or not the user granted
                // it; nothing re-checks it here. The badges show the real result after the tick
                // refresh.
                pending.value = pending.value.drop(1)
                when (val nextStep = pending.value.firstOrNull()) {
                    null -> Unit
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the
                    // step goes through openStep and the awaitingSettings path like the
                    // settings-based steps.
                    ConfirmStep.NOTIFY -> if (Build.VERSION.SDK_INT >= 33) notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) else {
                        awaitingSettings.value = true
                        openStep(context, ConfirmStep.NOTIFY)
                    }
                    else -> {
                        awaitingSettings.value = true
                        openStep(context, nextStep)
                    }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // A when used as an expression must cover every PhoneBrand, so adding a brand to the enum
    // requires a branch here.
    val oemSteps = stringResource(
        when (brand) {
            OemSetupGuide.PhoneBrand.XIAOMI -> R.string.oem_steps_xiaomi
            OemSetupGuide.PhoneBrand.HUAWEI -> R.string.oem_steps_huawei
            OemSetupGuide.PhoneBrand.OPPO -> R.string.oem_steps_oppo
            OemSetupGuide.PhoneBrand.SAMSUNG -> R.string.oem_steps_samsung
            OemSetupGuide.PhoneBrand.OTHER -> R.string.oem_steps_other
        },
    )
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
        ),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(stringResource(R.string.child_required_steps_title), style = MaterialTheme.typography.titleMedium)
            // Enable-all leads; hidden once everything is granted.
            if (!(notify && battery && deviceAdmin && usage && overlay && accessibility)) {
                // The queue follows the enum's declaration order. Steps already granted are
                // filtered out in beginChildRequiredSteps.
                Button(
                    onClick = { begin(ConfirmStep.values().toList()) },
                    modifier = Modifier.fillMaxWidth(),
                ) { ConfirmAllLabel() }
                Text(
                    stringResource(R.string.child_required_confirm_all_desc),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Notifications go through begin so they can use the runtime permission launcher. The
            // rows below call openStep directly and never set awaitingSettings, so returning from
            // them only refreshes the badges and does not advance any queue.
            RequiredStepRow(notify, stringResource(R.string.perm_status_notification), stringResource(R.string.child_required_popup)) {
                begin(listOf(ConfirmStep.NOTIFY))
            }
            RequiredStepRow(usage, stringResource(R.string.perm_status_usage_access), stringResource(R.string.child_required_open_switch)) {
                openStep(context, ConfirmStep.USAGE)
            }
            RequiredStepRow(overlay, stringResource(R.string.perm_status_overlay), stringResource(R.string.child_required_open_switch)) {
                openStep(context, ConfirmStep.OVERLAY)
            }
            RequiredStepRow(battery, stringResource(R.string.perm_status_battery), stringResource(R.string.child_required_popup)) {
                openStep(context, ConfirmStep.BATTERY)
            }
            // Auto-start has no verifiable status, so it is always shown as an action.
            RequiredStepRow(
                ok = false,
                text = stringResource(R.string.perm_status_autostart),
                actionLabel = stringResource(R.string.child_required_open_switch),
                onOpen = OpenAutostartSettingsClick(context),
            )
            Text(
                oemSteps,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            RequiredStepRow(accessibility, stringResource(R.string.perm_status_accessibility), stringResource(R.string.child_required_open_switch)) {
                openStep(context, ConfirmStep.ACCESSIBILITY)
            }
            RequiredStepRow(deviceAdmin, stringResource(R.string.perm_status_device_admin), stringResource(R.string.child_required_popup)) {
                openStep(context, ConfirmStep.ADMIN)
            }
            // Device Owner is listed only once it is set.
            if (deviceOwner) {
                // A row with ok = true never shows its button, so the empty label and the no-op
                // click are never used.
                RequiredStepRow(
                    ok = true,
                    text = stringResource(R.string.perm_status_device_owner),
                    actionLabel = "",
                ) {}
            }
            Text(
                stringResource(R.string.perm_status_footer_hint),
                color = if (deviceOwner) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.error
                },
                style = MaterialTheme.typography.bodySmall,
            )
            // Child-side verification — lets the parent confirm each setting is really applied.
            Text(
                stringResource(R.string.child_verify_title),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                stringResource(R.string.child_verify_steps),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            DeviceOwnerSetup(context, deviceOwner)
        }
    }
}

/** Queues the steps still to do and opens the first one; the resume handler walks the rest. */
internal fun beginChildRequiredSteps(
    notificationLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    pending: MutableState<List<ConfirmStep>>,
    awaitingSettings: MutableState<Boolean>,
    steps: List<ConfirmStep>,
) {
    // Keeps only the steps that are not yet granted, using the same checks as the badges and
    // keeping the input order. For example, a request for all six steps with notifications and
    // usage access already granted leaves four steps.
    val todo = steps.filter { step ->
        when (step) {
            ConfirmStep.NOTIFY -> !PermissionHelper.notificationsEnabled(context)
            ConfirmStep.BATTERY -> !PermissionHelper.isIgnoringBatteryOptimizations(context)
            ConfirmStep.ADMIN -> !PermissionHelper.isDeviceAdmin(context)
            ConfirmStep.USAGE -> !PermissionHelper.hasUsageStatsPermission(context)
            ConfirmStep.OVERLAY -> !PermissionHelper.hasOverlayPermission(context)
            ConfirmStep.ACCESSIBILITY -> !PermissionHelper.isAccessibilityEnabled(context)
        }
    }
    // Replaces any earlier queue, so starting again discards steps left from an unfinished run.
    pending.value = todo
    // Starts the queue the same way the resume handler continues it: the runtime dialog for NOTIFY
    // on API 33+, and otherwise a settings screen with awaitingSettings set. An empty list opens
    // nothing.
    when (val firstStep = todo.firstOrNull()) {
        null -> Unit
        ConfirmStep.NOTIFY -> if (Build.VERSION.SDK_INT >= 33) notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) else {
            awaitingSettings.value = true
            openStep(context, ConfirmStep.NOTIFY)
        }
        else -> {
            awaitingSettings.value = true
            openStep(context, firstStep)
        }
    }
}

/** One setup step: status badge + label. A step that still needs attention carries an
 * action button; completed steps show the green mark only. */
@Composable
private fun RequiredStepRow(ok: Boolean, text: String, actionLabel: String, onOpen: () -> Unit) {
    // Label and badge sit in a Row; the action button, when shown, goes below them.
    Column(verticalArrangement = Arrangement.Top) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = if (ok) Icons.Filled.Check else Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
            )
            Text(
                text,
                color = if (ok) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // actionLabel and onOpen are used only while the step is not done.
        if (!ok) {
            TextButton(onClick = onOpen) { Text(actionLabel) }
        }
    }
}

/** Device Owner one-time setup: shows a provisioning QR code while Device Owner is not yet set. */
@Composable
private fun DeviceOwnerSetup(context: Context, isOwner: Boolean) {
    // Trimmed so that a resource containing only whitespace counts as empty and hides the QR code.
    val apkUrl = stringResource(R.string.device_owner_apk_url).trim()
    val payload = remember { mutableStateOf<String?>(null) }
    val payloadFailed = remember { mutableStateOf(false) }
    // Re-runs when the URL or the owner status changes. Because the caller re-checks owner status
    // on each resume, becoming Device Owner clears the payload here.
    LaunchedEffect(apkUrl, isOwner) {
        if (isOwner || apkUrl.isEmpty()) {
            payload.value = null
            payloadFailed.value = false
            return@LaunchedEffect
        }
        // Cleared before building, so the error text is hidden while a new attempt runs. No image
        // shows either until the payload arrives.
        payloadFailed.value = false
        // The payload is built on the IO dispatcher so the work does not block composition on the
        // main thread.
        val built = withContext(Dispatchers.IO) { buildDeviceOwnerPayload(context, apkUrl) }
        payload.value = built
        // A null result shows the same message as a missing URL.
        payloadFailed.value = built == null
    }
    Text(stringResource(R.string.device_owner_title), style = MaterialTheme.typography.titleSmall)
    if (isOwner) {
        Text(
            stringResource(R.string.device_owner_active),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
        )
        return
    }
    Text(
        stringResource(R.string.device_owner_body),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    if (apkUrl.isEmpty() || payloadFailed.value) {
        Text(
            stringResource(R.string.device_owner_url_missing),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
        return
    }
    // payload is still null while it is being built, so nothing is drawn until it is ready.
    payload.value?.let { QrImage(it) }
}

/** Renders a string as a QR bitmap with ZXing. */
@Composable
private fun QrImage(content: String) {
    // Keyed on the content, so the 512×512 bitmap, about 262,144 setPixel calls, is built once per
    // payload rather than on every recomposition.
    val bitmap = remember(content) {
        val size = 512
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) {
            // Set modules are opaque black and all others opaque white, giving the full contrast
            // that scanners read.
            for (y in 0 until size) bmp.setPixel(x, y, if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        }
        bmp.asImageBitmap()
    }
    Image(
        bitmap = bitmap,
        contentDescription = stringResource(R.string.device_owner_title),
        modifier = Modifier.size(220.dp),
    )
}

/** The device-owner provisioning payload for this APK at [apkUrl], or null if it can't be built. */
internal suspend fun buildDeviceOwnerPayload(context: Context, apkUrl: String): String? =
    coroutineScope { BuildDeviceOwnerSetupPayload(context, apkUrl)(this) }

@Composable
private fun ConfirmAllLabel() = Text(stringResource(R.string.child_required_confirm_all))

/**
 * NOTIFY maps to nothing because notifications are requested through the runtime permission
 * launcher. Callers route NOTIFY there on API 33 and above.
 */
private fun openStep(context: Context, step: ConfirmStep) {
    when (step) {
        ConfirmStep.USAGE -> PermissionHelper.openUsageStatsSettings(context)
        ConfirmStep.OVERLAY -> PermissionHelper.openOverlaySettings(context)
        ConfirmStep.BATTERY -> PermissionHelper.requestIgnoreBatteryOptimizations(context)
        ConfirmStep.ADMIN -> PermissionHelper.requestDeviceAdmin(context)
        ConfirmStep.ACCESSIBILITY -> PermissionHelper.openAccessibilitySettings(context)
        ConfirmStep.NOTIFY -> Unit
    }
}

/**
 * Reads the file in 8 KB chunks, so large files are hashed without being loaded whole into memory.
 */
internal fun checksumOfFile(file: File): String {
    val digest = java.security.MessageDigest.getInstance("SHA-256")
    file.inputStream().use { ins ->
        val buf = ByteArray(8192)
        while (true) {
            val n = ins.read(buf)
            // read returns -1 at end of stream. A zero-length read just adds nothing to the
            // digest.
            if (n < 0) break
            digest.update(buf, 0, n)
        }
    }
    // The 32-byte SHA-256 digest becomes 43 URL-safe characters, with no '=' padding and no line
    // breaks.
    return Base64.encodeToString(
        digest.digest(),
        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
    )
}

/** Base64url SHA-256 of this APK's signing certificate, or "" when none is available. */
internal fun signatureChecksum(context: Context): String {
    // From API 28 the signer comes from signingInfo, and before that from the deprecated
    // signatures field. In both cases only the first certificate is hashed, and a missing one
    // returns "".
    val signature = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            .signingInfo
            ?.apkContentsSigners
    } else {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
    }?.firstOrNull() ?: return ""
    // Hashes the certificate's encoded bytes, not the APK file. The result is 43 base64url
    // characters, the same format as checksumOfFile.
    val digest = java.security.MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
    return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
