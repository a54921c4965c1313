/*
 * Builds the LazyColumn items of the invite-reward screen from state holders owned by
 * InviteRewardScreen. A non-parent, or a phone without a family, gets a single notice item. A
 * parent in a family gets three items: the invite-code card, the statistics block and the rules
 * footer. The holders are read inside the item lambdas, so later writes from the loading task
 * recompose those items.
 */
package com.peldarix.screentimeguardian.ui.invite

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R

internal class InviteRewardListContent(
    private val hasFamily: Boolean,
    private val isParent: Boolean,
    private val isLoading: MutableState<Boolean>,
    private val inviteCode: MutableState<String>,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val copySuccess: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val invitedCount: MutableState<Int>,
    private val validCount: MutableState<Int>,
    private val totalRewardDays: MutableState<Int>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The invite code and statistics are only shown to a parent who belongs to a family.
        if (!hasFamily || !isParent) {
            // The condition uses OR, so either a missing family or a non-parent role is enough to
            // show only the notice.
            lazyColumn.item { inviteRewardNoFamilyNotice() }
        } else {
            // InviteCodeCard returns the item's content lambda; it is built here and runs when the
            // item composes.
            lazyColumn.item(
                content = InviteCodeCard(
                    isLoading,
                    inviteCode,
                    clipboardManager,
                    context,
                    copySuccess,
                    errorMessage
                )
            )

            // The three counters start at 0 in the screen state and show 0 until
            // LoadInviteStatsTask writes them.
            lazyColumn.item {
                Text(
                    stringResource(R.string.invite_stats_section),
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(8.dp))
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    StatRow(
                        label = stringResource(R.string.invite_invited_count),
                        value = invitedCount.value.toString()
                    )
                    StatRow(
                        label = stringResource(R.string.invite_valid_count),
                        value = validCount.value.toString()
                    )
                    // totalRewardDays is the single argument of the resource's format pattern; for
                    // example, 15 is substituted into that pattern. String.format uses the default
                    // locale.
                    StatRow(
                        label = stringResource(R.string.invite_total_reward),
                        value = String.format(stringResource(R.string.invite_total_reward_format), totalRewardDays.value)
                    )
                }
            }

            // The rules footer appears only in the parent-with-family branch.
            lazyColumn.item { inviteRewardFamilyFooter() }
        }
    }
}
