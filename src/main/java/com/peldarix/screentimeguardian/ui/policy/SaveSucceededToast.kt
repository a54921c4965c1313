package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.CoroutineScope

/**
 * Main-thread step that shows the given save message as a short toast; the scope argument is
 * unused.
 */
internal class SaveSucceededToast(
    private val context: Context,
    private val savePolicyStr: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Shows savePolicyStr exactly as passed. The text comes from the caller, not from a resource
     * looked up here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(
                            context,
                            savePolicyStr,
                            Toast.LENGTH_SHORT
                        ).show()
    }
}
