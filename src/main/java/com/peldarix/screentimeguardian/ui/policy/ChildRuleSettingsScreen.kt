/*
 * Builds the parent's rule editor for a child device. It keeps editable Compose states for the
 * daily limit, blocked period and eye rest, and reads controlled apps and sound feedback straight
 * from AppPreferences flows. The states start at defaults; a LaunchedEffect keyed on deviceId
 * fills eye rest from preferences and then hands all the rule states to LoadChildPolicyTask. Small
 * function objects such as BlockedStartChange and the dropdown click classes write into those
 * shared states. The save, lock and unlock handlers receive the same state objects together with
 * the scope and the saving flag. buildPolicy turns the current state values into a PolicyPayload.
 */
package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.PolicyPayload
import com.peldarix.screentimeguardian.data.api.TimeComponents
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.ui.components.TimePickerRow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Eye-rest intervals and rests offered, in minutes. */
internal val EYE_REST_INTERVAL_OPTIONS = listOf(15, 20, 30, 45, 60, 90)
internal val EYE_REST_REST_OPTIONS = listOf(1, 3, 5, 10, 15)

/** Lengths of a timed unlock, in minutes. */
private val EXTEND_OPTIONS = listOf(15, 30, 60, 120)

/** The policy the rule editors describe. */
internal fun buildPolicy(
    dailyLimit: MutableIntState,
    blockedStartHour: MutableIntState,
    blockedStartMinute: MutableIntState,
    blockedEndHour: MutableIntState,
    blockedEndMinute: MutableIntState,
    eyeRestIntervalMinutes: MutableIntState,
    eyeRestRestMinutes: MutableIntState,
    forceLocked: Boolean,
    unlockUntil: String?,
) = PolicyPayload(
    dailyLimitMinutes = dailyLimit.intValue,
    blockedStart = TimeComponents(blockedStartHour.intValue, blockedStartMinute.intValue),
    blockedEnd = TimeComponents(blockedEndHour.intValue, blockedEndMinute.intValue),
    forceLocked = forceLocked,
    unlockUntil = unlockUntil,
    eyeRestIntervalMinutes = eyeRestIntervalMinutes.intValue,
    eyeRestRestMinutes = eyeRestRestMinutes.intValue,
)

/**
 * The rules of this child phone, behind the parent password: controlled apps, daily limit,
 * blocked period, eye rest, sound feedback; saving, locking now and a timed unlock.
 */
@Composable
fun ChildRuleSettingsScreen(context: Context, preferences: AppPreferences, deviceId: String, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Kept as a State rather than a delegated value, so the handlers and the dialog that receive
    // it read the latest set when they run; it is empty until the flow first emits.
    val controlledPackages = preferences.controlledPackages.collectAsState(initial = emptySet())
    // The switch shows false until the preference flow delivers its first value.
    val soundFeedback by preferences.soundFeedbackEnabled.collectAsState(initial = false)
    // Defaults before any load: 120 minutes a day and a blocked period from 22:00 to 07:00, which
    // crosses midnight.
    val dailyLimit = remember { mutableIntStateOf(120) }
    val blockedStartHour = remember { mutableIntStateOf(22) }
    val blockedStartMinute = remember { mutableIntStateOf(0) }
    val blockedEndHour = remember { mutableIntStateOf(7) }
    val blockedEndMinute = remember { mutableIntStateOf(0) }
    // The eye-rest states start at the AppPreferences defaults and are replaced by the stored
    // values in the effect below.
    val eyeRestIntervalMinutes = remember { mutableIntStateOf(AppPreferences.DEFAULT_EYE_REST_INTERVAL_MINUTES) }
    val eyeRestRestMinutes = remember { mutableIntStateOf(AppPreferences.DEFAULT_EYE_REST_REST_MINUTES) }
    // Open flags for the two dropdowns, the app picker and the unlock-length dialog; the small
    // click objects write them, and the composition reads them to decide what to show.
    val intervalDropdownExpanded = remember { mutableStateOf(false) }
    val restDropdownExpanded = remember { mutableStateOf(false) }
    val showAppSelect = remember { mutableStateOf(false) }
    val showUnlockSheet = remember { mutableStateOf(false) }
    // Starts at the first extend option, 15 minutes; because the screen remembers it, the last
    // choice is kept when the dialog is reopened.
    val selectedExtendMinutes = remember { mutableIntStateOf(EXTEND_OPTIONS.first()) }
    // While true, this disables the save, lock and unlock buttons; it is passed to SaveRulesClick,
    // InstantLockClick and onUnlockClick.
    val saving = remember { mutableStateOf(false) }
    // Resolved during composition because stringResource works only in a composable, while the
    // click handlers that need this text run outside composition.
    val noPolicyYet = stringResource(R.string.no_policy_yet)

    // The effect restarts when deviceId changes and cancels the previous run, including any load
    // still in progress.
    LaunchedEffect(deviceId) {
        eyeRestIntervalMinutes.intValue = preferences.eyeRestIntervalMinutes.first()
        eyeRestRestMinutes.intValue = preferences.eyeRestRestMinutes.first()
        // With an empty deviceId, the task is not run, so the editors keep their defaults and the
        // eye-rest values from preferences.
        if (deviceId.isNotEmpty()) {
            // Invoked with the effect's own scope and awaited in place, so it is cancelled with
            // the effect; any eye-rest values it writes replace those just read from preferences.
            LoadChildPolicyTask(
                deviceId, dailyLimit, blockedStartHour, blockedStartMinute, blockedEndHour, blockedEndMinute,
                eyeRestIntervalMinutes, eyeRestRestMinutes,
            )(this)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.rules_settings)) },
                navigationIcon = { TextButton(onClick = onClose) { Text(stringResource(R.string.back)) } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.controlled_apps), style = MaterialTheme.typography.titleMedium)
            // Packages are listed one per line in sorted order, with a dash placeholder when none
            // are controlled.
            Text(controlledPackages.value.sorted().joinToString("\n").ifEmpty { "—" }, style = MaterialTheme.typography.bodySmall)
            OutlinedButton(onClick = OpenAppSelectClick(showAppSelect)) {
                Text(stringResource(R.string.select_controlled_apps))
            }

            // The field shows the Int state as text; DailyLimitInput receives the same state and
            // decides how typed text becomes that Int.
            OutlinedTextField(
                value = dailyLimit.intValue.toString(),
                onValueChange = DailyLimitInput(dailyLimit),
                label = { Text(stringResource(R.string.daily_limit_minutes)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            Text(stringResource(R.string.blocked_period), style = MaterialTheme.typography.titleMedium)
            // Each picker callback writes hour and minute together, so the pair for one end of the
            // period always changes as a unit.
            TimePickerRow(stringResource(R.string.blocked_start_time), blockedStartHour.intValue, blockedStartMinute.intValue,
                BlockedStartChange(blockedStartHour, blockedStartMinute))
            TimePickerRow(stringResource(R.string.blocked_end_time), blockedEndHour.intValue, blockedEndMinute.intValue,
                BlockedEndChange(blockedEndHour, blockedEndMinute))

            Text(stringResource(R.string.eye_rest_protection), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.eye_rest_desc), style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column {
                    OutlinedButton(onClick = OpenIntervalDropdownClick(intervalDropdownExpanded)) {
                        // The label object is invoked inside the button's RowScope content lambda,
                        // while the rest button below passes its label object directly as the
                        // content slot.
                        IntervalDropdownLabel(eyeRestIntervalMinutes)(this)
                    }
                    DropdownMenu(
                        expanded = intervalDropdownExpanded.value,
                        onDismissRequest = CloseIntervalDropdownClick(intervalDropdownExpanded),
                        content = IntervalDropdownOptions(eyeRestIntervalMinutes, intervalDropdownExpanded),
                    )
                }
                Column {
                    OutlinedButton(
                        onClick = OpenRestDropdownClick(restDropdownExpanded),
                        content = RestDropdownLabel(eyeRestRestMinutes),
                    )
                    DropdownMenu(
                        expanded = restDropdownExpanded.value,
                        onDismissRequest = CloseRestDropdownClick(restDropdownExpanded),
                        content = RestDropdownOptions(eyeRestRestMinutes, restDropdownExpanded),
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("声音反馈", modifier = Modifier.weight(1f))
                // The checked value comes from the preference flow rather than local state, so the
                // switch follows what is stored after setSoundFeedbackEnabled completes.
                Switch(checked = soundFeedback, onCheckedChange = { scope.launch { preferences.setSoundFeedbackEnabled(it) } })
            }

            // SaveRulesClick receives the state objects, not their values, so it sees whatever the
            // editors hold at the moment of the tap.
            Button(
                onClick = SaveRulesClick(
                    deviceId, context, noPolicyYet, scope, saving, controlledPackages, dailyLimit, blockedStartHour, blockedStartMinute,
                    blockedEndHour, blockedEndMinute, eyeRestIntervalMinutes, eyeRestRestMinutes, preferences, "规则已保存",
                ),
                enabled = !saving.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.save_policy)) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = InstantLockClick(
                        deviceId, context, noPolicyYet, scope, saving, controlledPackages, dailyLimit, blockedStartHour, blockedStartMinute,
                        blockedEndHour, blockedEndMinute, eyeRestIntervalMinutes, eyeRestRestMinutes, preferences,
                    ),
                    enabled = !saving.value,
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.instant_lock)) }
                // The unlock button does not act directly; its handler receives the device id, the
                // context, the no-policy text and the flag that opens the length dialog.
                OutlinedButton(
                    onClick = OpenUnlockSheetClick(deviceId, context, noPolicyYet, showUnlockSheet),
                    enabled = !saving.value,
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.instant_unlock)) }
            }
        }
    }

    if (showAppSelect.value) {
        // On confirm, the dialog is hidden first, then the new set is stored in a coroutine; the
        // list above updates when controlledPackages emits it.
        AppSelectDialog(context, controlledPackages.value, onDismiss = { showAppSelect.value = false }) { selected ->
            showAppSelect.value = false
            scope.launch { preferences.setControlledPackages(selected) }
        }
    }

    if (showUnlockSheet.value) {
        AlertDialog(
            onDismissRequest = { showUnlockSheet.value = false },
            title = { Text(stringResource(R.string.select_extend_time)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Only the chosen length is drawn as a filled Button and the others as
                    // outlined ones, and each branch uses its own click and label objects; either
                    // click updates selectedExtendMinutes.
                    EXTEND_OPTIONS.forEach { minutes ->
                        if (selectedExtendMinutes.intValue == minutes) {
                            Button(onClick = SelectedExtendOptionClick(minutes, selectedExtendMinutes), modifier = Modifier.fillMaxWidth()) {
                                SelectedExtendOptionLabel(minutes)(this)
                            }
                        } else {
                            OutlinedButton(onClick = ExtendOptionClick(minutes, selectedExtendMinutes), modifier = Modifier.fillMaxWidth()) {
                                ExtendOptionLabel(minutes)(this)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    onUnlockClick(
                        scope, showUnlockSheet, saving, context, deviceId, preferences, controlledPackages, selectedExtendMinutes,
                        dailyLimit, blockedStartHour, blockedStartMinute, blockedEndHour, blockedEndMinute, eyeRestIntervalMinutes, eyeRestRestMinutes,
                    )
                }) { Text(stringResource(R.string.extend_minutes_confirm)) }
            },
            dismissButton = { TextButton(onClick = { showUnlockSheet.value = false }) { Text(stringResource(R.string.feedback_cancel)) } },
        )
    }
}

/** The installed apps that have a launcher entry, other than this one, to pick the controlled ones from. */
@Composable
private fun AppSelectDialog(context: Context, current: Set<String>, onDismiss: () -> Unit, onConfirm: (Set<String>) -> Unit) {
    // Computed once for each showing of the dialog, since remember has no keys. Launcher
    // activities become package and label pairs, this app is removed, and one entry is kept per
    // package because an app can have several launcher activities. The list is then sorted by
    // label.
    val apps = remember {
        val pm = context.packageManager
        pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.activityInfo.packageName to it.loadLabel(pm).toString() }
            .filter { it.first != context.packageName }
            .distinctBy { it.first }
            .sortedBy { it.second }
    }
    // A local copy seeded from current when the dialog opens; changes reach the caller only
    // through onConfirm, so dismissing discards them.
    val selected = remember { mutableStateOf(current) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.select_controlled_apps)) },
        text = {
            Column {
                Row {
                    TextButton(onClick = { selected.value = apps.map { it.first }.toSet() }) { Text(stringResource(R.string.select_all)) }
                    // Inversion is taken against the listed apps only: with apps a, b and c and a
                    // selection of a and x, the result is b and c, so packages not in the list
                    // drop out.
                    TextButton(onClick = { selected.value = apps.map { it.first }.toSet() - selected.value }) { Text(stringResource(R.string.invert_selection)) }
                }
                // The height cap keeps a long app list scrolling inside the dialog instead of
                // growing past it.
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    items(apps) { (pkg, label) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = pkg in selected.value,
                                onCheckedChange = { selected.value = if (it) selected.value + pkg else selected.value - pkg },
                            )
                            Text(label)
                        }
                    }
                }
            }
        },
        confirmButton = { Button(onClick = { onConfirm(selected.value) }) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { RuleSettingsCloseButton(onDismiss)() },
    )
}
