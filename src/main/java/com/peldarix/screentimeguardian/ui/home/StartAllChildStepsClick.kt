/*
 * Click handler that starts the child's required-permission flow by calling
 * beginChildRequiredSteps with all six confirm steps, listed from NOTIFY to ACCESSIBILITY. The
 * launcher, the context and the shared pending and awaitingSettings states are passed through
 * unchanged, so that function works on the caller's state holders.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class StartAllChildStepsClick(
    private val notificationLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context,
    private val pending: MutableState<List<ConfirmStep>>,
    private val awaitingSettings: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        beginChildRequiredSteps(
            notificationLauncher = notificationLauncher,
            context = context,
            pending = pending,
            awaitingSettings = awaitingSettings,
            steps = listOf(
                ConfirmStep.NOTIFY,
                ConfirmStep.BATTERY,
                ConfirmStep.ADMIN,
                ConfirmStep.USAGE,
                ConfirmStep.OVERLAY,
                ConfirmStep.ACCESSIBILITY,
            ),
        )
    }
}
