/*
 * Handles a role pick. The selected role state changes at once, so the next recomposition already
 * shows it. The write to preferences runs in a coroutine on the given scope and may finish later.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectRoleAction(
    private val coroutineScope: CoroutineScope,
    private val selectedRole: MutableState<String>,
    private val preferences: AppPreferences,
) : (String) -> Unit {
    override fun invoke(newRole: String) {
        selectedRole.value = newRole
        // Persist the chosen role in the background.
        coroutineScope.launch { preferences.setRole(newRole) }
    }
}
