/*
 * Renders the body of each onboarding wizard step from shared, preference-backed states and wires
 * the role step's choices to coroutine actions. Role picks go through roleSelectAction, which
 * launches on the given scope, records the role through SelectRoleAction and consults
 * ChildSupervisionLock. A child pick marks the device supervised, and a later parent pick must
 * pass the lock's undo check in selectParentRole. A local cooling flag, recomputed whenever the
 * stored role changes, decides whether the undo hint and its button appear. The password step
 * moves currentStep on through advanceStepAction, and the family step warns until a family code or
 * a device id is present.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.ChildSupervisionLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The State fields are read during composition, so a change to any of them recomposes whichever
 * step reads it.
 */
internal class WizardStepContent(
    private val preferences: AppPreferences,
    private val safeStep: Int,
    private val totalSteps: Int,
    private val context: Context,
    private val isParent: Boolean,
    private val selectedRole: MutableState<String>,
    private val role: State<String>,
    private val deviceId: State<String>,
    private val familyCode: State<String>,
    private val coroutineScope: CoroutineScope,
    private val parentPasswordHash: State<String>,
    private val currentStep: MutableIntState
) {
    @Composable
    fun AnimatedContentScope.Content(step: WizardStep) {
        when (step) {
            WizardStep.ROLE -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // True while a child choice made in the last 24 hours can still be undone.
                val cooling = remember { mutableStateOf(false) }
                // Keyed on role.value, so the check reruns each time the stored role changes, and
                // any role other than child clears cooling without asking the lock.
                LaunchedEffect(role.value) {
                    cooling.value = role.value == "child" && ChildSupervisionLock.isWithinCoolingPeriod(context)
                }
                // The handler is rebuilt on each recomposition of this column, and it captures
                // cooling so that a child pick can show the hint right away.
                StepRoleSelection(
                    selectedRole = selectedRole.value,
                    currentRole = role.value,
                    deviceId = deviceId.value,
                    familyCode = familyCode.value,
                    onRoleSelect = roleSelectAction(
                        scope = coroutineScope,
                        selectedRole = selectedRole,
                        preferences = preferences,
                        context = context,
                        cooling = cooling
                    )
                )
                if (cooling.value) {
                    Text(
                        stringResource(R.string.role_cooling_hint),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    TextButton(onClick = {
                        coroutineScope.launch {
                            // The undo passes a SelectRoleAction built here as the role callback,
                            // so the parent role is recorded through it rather than through the
                            // roleSelectAction handler.
                            selectParentRole(context, preferences, SelectRoleAction(coroutineScope, selectedRole, preferences), cooling)
                        }
                    }) { Text(stringResource(R.string.role_cooling_undo)) }
                }
            }
            WizardStep.PASSWORD -> {
                // A non-empty stored hash means a password already exists, so a ready notice
                // replaces the setup form.
                if (parentPasswordHash.value.isNotEmpty()) {
                    Text(
                        stringResource(R.string.wizard_password_ready),
                        style = MaterialTheme.typography.bodyLarge
                    )
                } else {
                    StepPasswordSetup(
                        preferences = preferences,
                        onComplete = remember(safeStep, totalSteps) {
                            // Remembered per step position and step count, so the same callback is
                            // reused across recompositions until either value changes.
                            advanceStepAction(safeStep, totalSteps, currentStep)
                        }
                    )
                }
            }
            WizardStep.NOTIFY -> {
                StepNotificationPermission(context = context)
            }
            WizardStep.PERMS -> {
                StepOverlayAndDeviceAdmin(context = context)
            }
            WizardStep.FAMILY -> {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // isParent is fixed when this object is built and is not read from role, so
                    // this branch follows the value that was passed in.
                    if (isParent) {
                        ParentFamilySetupScreen(context = context, preferences = preferences)
                        // An empty family code adds an error-styled notice below the parent setup,
                        // and here it is only displayed as text.
                        if (familyCode.value.isEmpty()) {
                            Text(
                                stringResource(R.string.wizard_family_blocked_parent),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    } else {
                        JoinFamilyScreen(context = context, preferences = preferences)
                        // The child side shows the same kind of notice until a device id is
                        // stored.
                        if (deviceId.value.isEmpty()) {
                            Text(
                                stringResource(R.string.wizard_family_blocked_child),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                }
            }
            WizardStep.DONE -> {
                // The closing message is also chosen by isParent rather than by the stored role.
                Text(
                    stringResource(if (isParent) R.string.wizard_done_parent else R.string.wizard_done_child),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}

/**
 * Choosing a role. A child choice marks the device supervised; going back to parent from there is
 * only the 24-hour undo of [selectParentRole].
 */
internal fun roleSelectAction(
    scope: CoroutineScope,
    selectedRole: MutableState<String>,
    preferences: AppPreferences,
    context: Context,
    cooling: MutableState<Boolean>,
): (String) -> Unit {
    // A single SelectRoleAction is built per call and shared by every invocation of the returned
    // lambda.
    val select = SelectRoleAction(scope, selectedRole, preferences)
    return { newRole ->
        scope.launch {
            // A parent pick on a device already marked supervised goes through the undo check, so
            // whether it takes effect is up to ChildSupervisionLock.undoMisselection.
            if (newRole == "parent" && ChildSupervisionLock.isMarked(context)) {
                selectParentRole(context, preferences, select, cooling)
            } else {
                select(newRole)
                // Only a child pick marks the device, and a parent pick on an unmarked device is
                // simply recorded.
                if (newRole == "child") {
                    ChildSupervisionLock.markSupervised(context)
                    // Set right after marking, so the hint appears without waiting for the
                    // role-keyed effect, which reruns only when the stored role changes.
                    cooling.value = ChildSupervisionLock.isWithinCoolingPeriod(context)
                }
            }
        }
    }
}

/** Moves the wizard one step on, never past the last one. */
internal fun advanceStepAction(safeStep: Int, totalSteps: Int, currentStep: MutableIntState): () -> Unit =
    AdvanceWizardStepClick(safeStep, totalSteps, currentStep)
