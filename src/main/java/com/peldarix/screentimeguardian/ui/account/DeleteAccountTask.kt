/*
 * Runs one account deletion: the delete call runs off the caller's thread on the IO dispatcher,
 * then busy is cleared and either onDeleted runs or a failure message is stored.
 */
package com.peldarix.screentimeguardian.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteAccountTask(
    private val onDeleted: () -> Unit,
    private val context: Context,
    private val preferences: AppPreferences,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) {
    suspend fun run() {
        // withContext suspends until deleteAccount returns its Boolean, so the lines below always
        // see the result.
        val deleted = withContext(Dispatchers.IO) {
            deleteAccount(context, preferences)
        }
        setBusy(busyState, false)
        if (deleted) {
            onDeleted()
        } else {
            setError(errorState, context.getString(R.string.account_delete_failed))
        }
    }
}
