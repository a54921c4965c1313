/*
 * Runs a five-step setup wizard that binds this device as parent or child, along with the screens
 * for several of its steps. RemoteBindingWizardScreen reads the role, family code, device ID and
 * password hash as flows from AppPreferences. It keeps the current step as a 1-based index in
 * local state and picks one of two step lists from the chosen role. The bottom bar moves that
 * index and enables Next only once the role is picked or the needed value is already stored in
 * preferences, so a step must save its data before the user can go on. Step bodies are drawn
 * through WizardStepContent, which gets the shared state holders, while separate composables below
 * render the role choice, password setup, notification permission and overlay/device-admin
 * screens.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PermissionHelper
import com.peldarix.screentimeguardian.ui.home.ChildRequiredSteps
import kotlinx.coroutines.launch

/**
 * 远程绑定配置引导页
 * <p>
 * 流程：选择角色 → 设置密码(仅家长) → 配置通知权限 → 配置悬浮窗/设备管理器(仅子设备) → 输入家庭码/设备码 → 完成
 */
@Composable
fun RemoteBindingWizardScreen(
    context: Context,
    preferences: AppPreferences,
    onDismiss: () -> Unit
) {
    // Handed to WizardStepContent below; rememberCoroutineScope cancels it when this screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Each collected flow starts as the initial "" until its first stored value arrives, so the
    // checks below read "" as not set yet during the first frames.
    val role = preferences.role.collectAsState(initial = "")
    val familyCode = preferences.familyCode.collectAsState(initial = "")
    val deviceId = preferences.deviceId.collectAsState(initial = "")
    val parentPasswordHash = preferences.parentPasswordHash.collectAsState(initial = "")
    // Index into steps, counted from 1. It is not reset when the role, and with it the step list,
    // changes, so the same number can point at a different step: 2 is PASSWORD for a parent but
    // NOTIFY for a child.
    val currentStep = remember { mutableIntStateOf(1) }
    // The role picked in this wizard, kept apart from the stored role. Because collectAsState
    // yields its initial value first, this starts as "" and is filled by the LaunchedEffect below.
    val selectedRole = remember { mutableStateOf(role.value) }
    // Any value other than "parent", including "" before a pick, selects the child list.
    val isParent = selectedRole.value == "parent"

    // Both lists hold five entries, so totalSteps stays 5 whichever role is chosen.
    val steps = if (isParent) {
        listOf(
            WizardStep.ROLE,
            WizardStep.PASSWORD,
            WizardStep.NOTIFY,
            WizardStep.FAMILY,
            WizardStep.DONE
        )
    } else {
        listOf(
            WizardStep.ROLE,
            WizardStep.NOTIFY,
            WizardStep.PERMS,
            WizardStep.FAMILY,
            WizardStep.DONE
        )
    }

    // The range check keeps steps[safeStep - 1] in bounds even if currentStep is set outside
    // 1..totalSteps: 0 becomes 1 and 7 becomes 5.
    val totalSteps = steps.size
    val safeStep = currentStep.intValue.coerceIn(1, totalSteps)
    val step = steps[safeStep - 1]

    // Runs again whenever the stored role changes. It copies that role into the selection only
    // while nothing is picked, so the flow's late first value does not overwrite a choice the user
    // already made.
    LaunchedEffect(role.value) {
        if (selectedRole.value.isEmpty() && role.value.isNotEmpty()) {
            selectedRole.value = role.value
        }
    }

    // ROLE needs a pick, and PASSWORD needs a hash already in preferences. FAMILY needs the stored
    // family code for a parent or the device ID for a child. NOTIFY, PERMS and DONE never block.
    val canProceed = when (step) {
        WizardStep.ROLE -> selectedRole.value.isNotEmpty()
        WizardStep.PASSWORD -> parentPasswordHash.value.isNotEmpty()
        WizardStep.FAMILY -> if (isParent) familyCode.value.isNotEmpty() else deviceId.value.isNotEmpty()
        else -> true
    }

    // navigationIcon calls the lambda returned by WizardCloseButton(onDismiss) immediately, inside
    // the slot.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { WizardTitleLabel() },
                navigationIcon = { WizardCloseButton(onDismiss)() }
            )
        },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Back is hidden on the first step.
                if (safeStep > 1) {
                    OutlinedButton(
                        onClick = WizardBackClick(safeStep, currentStep),
                        modifier = Modifier.weight(1f)
                    ) {
                        WizardBackLabel()
                    }
                }
                // The last step swaps Next for Finish, which closes through onDismiss. canProceed
                // is true there because DONE falls into the else branch.
                if (safeStep < totalSteps) {
                    Button(
                        onClick = WizardNextClick(safeStep, currentStep),
                        modifier = Modifier.weight(1f),
                        enabled = canProceed
                    ) {
                        WizardNextLabel()
                    }
                } else {
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        enabled = canProceed
                    ) {
                        WizardFinishLabel()
                    }
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Progress header, with dots on the left and the step counter pushed to the right edge
            // by the weighted Spacer.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One dot per step, filled up to and including the current one. On step 3 of
                    // 5, indices 0 to 2 give 1..3 <= 3 and are filled, while 3 and 4 are faded.
                    repeat(totalSteps) { index ->
                        val active = index + 1 <= safeStep
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(
                                    if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f),
                                    CircleShape
                                )
                        )
                    }
                }
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = stringResource(R.string.wizard_step_indicator, safeStep, totalSteps),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            val scrollState = rememberScrollState()
            // Keyed on safeStep, so the effect is launched again each time the step number
            // changes. A single scroll state is shared by every step's content.
            LaunchedEffect(safeStep, ScrollWizardToTop(scrollState))

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // Keyed on the WizardStep value rather than the index. While the transition runs,
                // the outgoing and incoming content are both composed, each with its own step
                // parameter.
                AnimatedContent(
                    targetState = step,
                    label = "step_content",
                ) { step ->
                    val stepContent = WizardStepContent(
                        preferences,
                        safeStep,
                        totalSteps,
                        context,
                        isParent,
                        selectedRole,
                        role,
                        deviceId,
                        familyCode,
                        scope,
                        parentPasswordHash,
                        currentStep
                    )
                    with(stepContent) { Content(step) }
                }
            }
        }
    }
}

/**
 * Step P2: 设置家长密码（两次输入一致）
 * 保存后回调 onComplete
 */
@Composable
fun StepPasswordSetup(
    preferences: AppPreferences,
    onComplete: () -> Unit
) {
    // Kept as a MutableState holder rather than a delegated var because the holder itself is
    // passed to SaveWizardPasswordTask.
    val password = remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("设置家长密码", style = MaterialTheme.typography.titleMedium)
        Text(
            text = "家长密码用于防止孩子退出应用或擅自修改规则，请妥善保管。设置完成后将自动进入下一步。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // An edit in either field clears any error shown below.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it; error = null },
            modifier = Modifier.fillMaxWidth(),
            label = { WizardPasswordLabel() },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true
        )
        OutlinedTextField(
            value = confirmPassword,
            onValueChange = { confirmPassword = it; error = null },
            modifier = Modifier.fillMaxWidth(),
            label = { WizardConfirmPasswordLabel() },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true
        )
        error?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The checks run in order, empty fields first and then mismatch. Only matching, non-empty
        // input launches the save: "abc" and "abd" show the mismatch error and save nothing.
        Button(
            onClick = {
                when {
                    password.value.isEmpty() || confirmPassword.isEmpty() -> error = "密码不能为空"
                    password.value != confirmPassword -> error = "两次输入的密码不一致"
                    else -> {
                        // The save runs on this composable's scope and is cancelled if the step
                        // leaves composition. The wizard's Next button enables only once
                        // parentPasswordHash turns non-empty.
                        scope.launch(
                            block = SaveWizardPasswordTask(preferences, onComplete, password)
                        )
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            WizardSubmitLabel()
        }
    }
}

/**
 * Step 1: 选择角色
 */
@Composable
fun StepRoleSelection(
    selectedRole: String,
    currentRole: String,
    deviceId: String,
    familyCode: String,
    onRoleSelect: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.wizard_role_title),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = stringResource(R.string.wizard_role_desc),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Chips are locked by the stored state, not by the current pick. A device stored as
            // child with a device ID cannot pick parent, and one stored as parent with a family
            // code cannot pick child. selectedRole only drives the highlight.
            FilterChip(
                selected = selectedRole == "parent",
                onClick = { onRoleSelect("parent") },
                label = { WizardParentChipLabel() },
                modifier = Modifier.weight(1f),
                enabled = !(currentRole == "child" && deviceId.isNotEmpty())
            )
            FilterChip(
                selected = selectedRole == "child",
                onClick = { onRoleSelect("child") },
                label = { WizardChildChipLabel() },
                modifier = Modifier.weight(1f),
                enabled = !(currentRole == "parent" && familyCode.isNotEmpty())
            )
        }
        // Shows the warning that matches the chip lock above. The two conditions need different
        // stored roles, so at most one warning appears.
        if (currentRole == "child" && deviceId.isNotEmpty()) {
            Text(
                text = stringResource(R.string.wizard_role_child_warning),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        } else if (currentRole == "parent" && familyCode.isNotEmpty()) {
            Text(
                text = stringResource(R.string.wizard_role_parent_warning),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * 配置通知权限（外部拉起；从设置返回刷新状态）
 */
@Composable
fun StepNotificationPermission(context: Context) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Recheck counter. Each increment changes the key of the granted remember below and reads the
    // system setting again.
    val tick = remember { mutableIntStateOf(0) }
    // Increments tick on every ON_RESUME, so the status updates when the user returns from system
    // settings. The block's last expression is the disposal result, built from the same owner and
    // observer, and it runs when the owner changes or the step leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                tick.intValue++
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        NotificationStepObserverDisposable(lifecycleOwner, observer)
    }
    // The result value is ignored apart from incrementing tick. The status is always read from
    // NotificationManagerCompat, which also reflects notifications turned on in settings.
    val requestPostNotifications = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { tick.intValue++ }
    )
    // Evaluated again only when tick changes, not on every recomposition.
    val granted = remember(tick.intValue) {
        NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(stringResource(R.string.wizard_perm_title), style = MaterialTheme.typography.titleMedium)
        Text(
            text = stringResource(R.string.wizard_perm_desc),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        if (granted) {
            Text(
                text = stringResource(R.string.wizard_notify_granted),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
            // versions there is no dialog to request, so the button hands off to
            // PermissionHelper.openAppDetailsSettings, and ON_RESUME refreshes the status on
            // return.
            Button(
                onClick = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestPostNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        PermissionHelper.openAppDetailsSettings(context)
                    }
                }
            ) {
                WizardEnableNotificationsLabel()
            }
        }
        Text(
            text = stringResource(R.string.wizard_perm_next_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Step 3(子设备): 配置悬浮窗与设备管理器
 */
@Composable
fun StepOverlayAndDeviceAdmin(context: Context) {
    // Adds only a title, description and hint around ChildRequiredSteps, which receives the same
    // context.
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(stringResource(R.string.wizard_overlay_title), style = MaterialTheme.typography.titleMedium)
        Text(
            text = stringResource(R.string.wizard_overlay_desc),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        ChildRequiredSteps(context = context)
        Text(
            text = stringResource(R.string.wizard_overlay_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Label composables used as slot content by the bar, chips, button and fields above. Each reads
 * its text from string resources, except the confirm-password and save labels, whose text is fixed
 * in code.
 */
@Composable
private fun WizardTitleLabel() = Text(stringResource(R.string.wizard_identity_settings_title))

@Composable
private fun WizardBackLabel() = Text(stringResource(R.string.wizard_step_prev))

@Composable
private fun WizardNextLabel() = Text(stringResource(R.string.wizard_step_next))

@Composable
private fun WizardFinishLabel() = Text(stringResource(R.string.wizard_step_finish))

@Composable
private fun WizardPasswordLabel() = Text(stringResource(R.string.password))

@Composable
private fun WizardConfirmPasswordLabel() = Text("确认密码")

@Composable
private fun WizardSubmitLabel() = Text("保存密码")

@Composable
private fun WizardParentChipLabel() = Text(stringResource(R.string.role_parent))

@Composable
private fun WizardChildChipLabel() = Text(stringResource(R.string.role_child))

@Composable
private fun WizardEnableNotificationsLabel() = Text(stringResource(R.string.wizard_notify_button))
