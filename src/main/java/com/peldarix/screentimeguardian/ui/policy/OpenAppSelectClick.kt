package com.peldarix.screentimeguardian.ui.policy

internal class OpenAppSelectClick internal constructor(
    private val showAppSelect: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    /**
     * Only opens the app selection; nothing here ever sets the flag back to false.
     */
    override fun invoke() {
        showAppSelect.value = true
    }
}
