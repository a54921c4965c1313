/*
 * Tap handler that passes role, family code, device id and context to onHeaderTap. familyCodeState
 * is read at tap time, so its latest value goes along.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.State

internal class HeaderTapAction(
    private val viewModel: HomeViewModel,
    private val role: String,
    private val familyCode: String,
    private val deviceId: String,
    private val context: Context,
    private val familyCodeState: State<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.onHeaderTap(role, familyCode, deviceId, familyCodeState.value, context)
    }
}
