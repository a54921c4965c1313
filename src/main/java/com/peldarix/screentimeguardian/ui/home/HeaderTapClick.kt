package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.State

/** Header tap that forwards the current family code state to the view model. */
internal class HeaderTapClick(
    private val viewModel: HomeViewModel,
    private val role: String,
    private val familyCode: String,
    private val deviceId: String,
    private val context: Context,
    private val familyCodeState: State<String>,
) : () -> Unit {
    /**
     * familyCodeState is read at tap time, so the view model gets the current code alongside the
     * familyCode fixed at construction.
     */
    override fun invoke() {
        viewModel.onHeaderTap(
            role,
            familyCode,
            deviceId,
            getFamilyCode(familyCodeState),
            context,
        )
    }
}
