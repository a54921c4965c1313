package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.ui.invite.InviteRewardScreen

/**
 * Hosts [InviteRewardScreen]; uses [familyCode] when the observed family code is empty.
 */
internal class InviteRewardScreenHost(
    private val preferences: AppPreferences,
    private val role: String,
    private val viewModel: HomeViewModel,
    private val familyCodeState: State<String>,
    private val familyCode: String,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0x0b) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(-312590236, changed, -1, "com.peldarix.screentimeguardian.ui.home.MainHomeContent.<anonymous>.<anonymous>.<anonymous> (MainHomeContent.kt:197)")
            // An empty observed code falls back to the captured familyCode, so a code still shows
            // before the state is filled; both empty gives an empty code.
            val code = familyCodeState.value.ifEmpty { familyCode }
            composer.startReplaceableGroup(161047918)
            val invalid = composer.changed(viewModel)
            var onClose = composer.rememberedValue()
            // The close lambda is rebuilt only when the view model changes, keeping the callback
            // stable across recompositions.
            if (invalid || onClose === Composer.Empty) {
                onClose = { viewModel.closeInviteRewards() }
                composer.updateRememberedValue(onClose)
            }
            @Suppress("UNCHECKED_CAST")
            val closeInviteRewards = onClose as () -> Unit
            composer.endReplaceableGroup()
            // The 8 passed here is a changed-flags value for the call, unlike the 0 passed to the
            // other screens.
            InviteRewardScreen(preferences, code, role, closeInviteRewards, composer, 8)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
