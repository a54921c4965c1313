/*
 * Draws the body of the wizard step it is given. The constructor captures plain values such as the
 * step index and the isParent flag, plus State holders whose values are read on each composition.
 * Changes to the role, device id, family code or password hash therefore redraw the step. The
 * family step embeds the parent or child family screen and adds a warning while the binding is
 * incomplete; every other step hands off to its own composable or a text.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope

/** Contenu composé de chaque étape ([WizardStep]) de l’assistant. */
internal class WizardStepHost(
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
    private val currentStep: MutableIntState,
) : @Composable (AnimatedContentScope, WizardStep) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, step: WizardStep) {
        when (step) {
            // A new SelectRoleAction is built on each composition. It writes selectedRole at once
            // and saves the role through the captured coroutine scope.
            WizardStep.ROLE ->
                StepRoleSelection(
                    selectedRole.value,
                    role.value,
                    deviceId.value,
                    familyCode.value,
                    SelectRoleAction(
                        coroutineScope,
                        selectedRole,
                        preferences,
                    ),
                )

            // The setup form shows only while no parent password hash is stored. Once one is
            // saved, this step becomes a plain ready message.
            WizardStep.PASSWORD ->
                if (parentPasswordHash.value.isEmpty()) {
                    val onPasswordStepDone =
                        remember(safeStep, totalSteps) {
                            AdvanceWizardStepClick(
                                safeStep,
                                totalSteps,
                                currentStep,
                            )
                        }
                    StepPasswordSetup(
                        preferences = preferences,
                        onComplete = onPasswordStepDone,
                    )
                } else {
                    Text(
                        stringResource(R.string.wizard_password_ready),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }

            WizardStep.NOTIFY -> StepNotificationPermission(context)

            WizardStep.PERMS ->
                StepOverlayAndDeviceAdmin(
                    context = context,
                )

            WizardStep.FAMILY ->
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The branch is chosen by the captured isParent flag, not by reading the role
                    // state here.
                    if (isParent) {
                        ParentFamilySetupScreen(
                            context = context,
                            preferences = preferences,
                        )
                        // A parent counts as bound once a family code is stored, since both
                        // creating and restoring save one.
                        if (familyCode.value.isEmpty()) {
                            Text(
                                stringResource(R.string.wizard_family_blocked_parent),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    } else {
                        JoinFamilyScreen(
                            context = context,
                            preferences = preferences,
                        )
                        // A child counts as bound only once a device id is stored; a stored family
                        // code alone does not clear this warning.
                        if (deviceId.value.isEmpty()) {
                            Text(
                                stringResource(R.string.wizard_family_blocked_child),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }

            // The closing text differs by role, using the same isParent flag as the family step.
            WizardStep.DONE ->
                Text(
                    stringResource(
                        if (isParent) {
                            R.string.wizard_done_parent
                        } else {
                            R.string.wizard_done_child
                        },
                    ),
                    style = MaterialTheme.typography.bodyLarge,
                )
        }
    }
}
