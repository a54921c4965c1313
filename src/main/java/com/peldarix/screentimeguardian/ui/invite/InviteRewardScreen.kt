/*
 * The entry point of the invite-reward screen, together with the pieces that its list content
 * composes. InviteRewardScreen owns every state holder, starts LoadInviteStatsTask for a parent
 * with a family, and passes the same holders to InviteRewardListContent. That content composes
 * InviteCodeCard, StatRow, the notice and the footer. The task writes the holders and the card and
 * rows read them, so loaded results appear through recomposition.
 */
package com.peldarix.screentimeguardian.ui.invite

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences

/**
 * Invite rewards: the family's invite code to share, how many friends it brought in, and the
 * rules. Only a parent whose phone has a family sees the code and the numbers.
 */
@Composable
fun InviteRewardScreen(preferences: AppPreferences, familyCode: String, role: String, onClose: () -> Unit) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val inviteCode = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val invitedCount = remember { mutableStateOf(0) }
    val validCount = remember { mutableStateOf(0) }
    val totalRewardDays = remember { mutableStateOf(0) }
    // Starts as true, and the card shows the loading text until the task's finally clears it. When
    // the task is not started, the card is not shown either.
    val isLoading = remember { mutableStateOf(true) }
    val copySuccess = remember { mutableStateOf(false) }
    // Any non-empty family code counts as a family, and the role must equal the lowercase string
    // parent exactly.
    val hasFamily = familyCode.isNotEmpty()
    val isParent = role == "parent"

    // Keyed on familyCode, so a new code cancels the load and restarts it. A change of role alone
    // does not restart it.
    LaunchedEffect(familyCode) {
        if (hasFamily && isParent) {
            // The task runs in the effect's own coroutine, so leaving the screen cancels its
            // requests.
            LoadInviteStatsTask(
                familyCode, inviteCode, errorMessage, invitedCount, validCount, totalRewardDays, isLoading,
            )(this)
        }
    }

    // The Scaffold padding is applied before the 16 dp margin, so the list starts below the top
    // bar. The back-button class is built and invoked inside the navigation slot.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.invite_rewards_title)) },
                navigationIcon = { InviteBackButton(onClose)() },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = InviteRewardListContent(
                hasFamily, isParent, isLoading, inviteCode, clipboardManager, context, copySuccess, errorMessage,
                invitedCount, validCount, totalRewardDays,
            ),
        )
    }
}

/** The invite-code card: the code once loaded, its copy button, or what went wrong. */
internal fun InviteCodeCard(
    isLoading: MutableState<Boolean>,
    inviteCode: MutableState<String>,
    clipboardManager: ClipboardManager,
    context: Context,
    copySuccess: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
): @Composable LazyItemScope.() -> Unit = {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.invite_code_section), style = MaterialTheme.typography.titleMedium)
            // Loading takes priority. After loading, the code and copy button appear only for a
            // non-empty code; otherwise the card shows just its heading.
            when {
                isLoading.value -> Text(stringResource(R.string.invite_loading))
                inviteCode.value.isNotEmpty() -> {
                    Text(stringResource(R.string.invite_code_label), style = MaterialTheme.typography.bodySmall)
                    Text(inviteCode.value, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
                    Button(onClick = CopyInviteCodeClick(clipboardManager, context, inviteCode, copySuccess)) {
                        CopyInviteCodeLabel(copySuccess)(this)
                    }
                }
            }
            // The error is shown whenever it is set, outside the when, so it can appear beside the
            // loading text.
            errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
internal fun StatRow(label: String, value: String) {
    // Puts the label at the start and the value at the end of the full-width row.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Text(value, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
internal fun inviteRewardNoFamilyNotice() {
    // Shown instead of all invite content to a non-parent or to a phone without a family.
    Text(stringResource(R.string.invite_rewards_hint_no_family), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun inviteRewardFamilyFooter() {
    // Three fixed rule lines under a single heading.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.invite_rules_section), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.invite_rules_line1), style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.invite_rules_line2), style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.invite_rules_line3), style = MaterialTheme.typography.bodySmall)
    }
}
