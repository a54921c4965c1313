package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Single-step retry. It must get the same launcher and state objects as StartAllChildStepsClick,
 * or the two paths would drive separate queues.
 */
internal class RequestNotificationStepClick(
    private val notificationLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context,
    private val pending: MutableState<List<ConfirmStep>>,
    private val awaitingSettings: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Re-requests only the notification permission, leaving the other steps untouched.
     */
    override fun invoke() {
        // Shares the pending and awaitingSettings state with the full sequence, so both paths
        // drive the same step queue.
        beginChildRequiredSteps(
            notificationLauncher = notificationLauncher,
            context = context,
            pending = pending,
            awaitingSettings = awaitingSettings,
            steps = listOf(ConfirmStep.NOTIFY),
        )
    }
}
