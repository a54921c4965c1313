/*
 * Wraps the invite-and-reward screen as a composable function object; each composition picks a
 * family code, passes preferences and role through unchanged, and routes closing to the view
 * model.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.ui.invite.InviteRewardScreen

/** Invite & Reward slot content; falls back to the given family code while the observed one is empty. */
private class InviteRewardContent(private val preferences: AppPreferences, private val role: String, private val viewModel: HomeViewModel, private val familyCodeState: State<String>, private val familyCode: String) : @Composable () -> Unit {
    @Composable override fun invoke() = run {
        val preferences = preferences
            val role = role
            val viewModel = viewModel
        // Reading the state's value during composition subscribes to it, so a later non-empty
        // value triggers recomposition and replaces the constructor code.
        val familyCode = if (familyCodeState.value.isEmpty()) familyCode else familyCodeState.value
        InviteRewardScreen(
            preferences = preferences,
            familyCode = familyCode,
            role = role,
            onClose = { viewModel.closeInviteRewards() },
        )
    }
}
