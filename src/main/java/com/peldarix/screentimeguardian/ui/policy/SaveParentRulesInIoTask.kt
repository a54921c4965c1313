package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the IO work for the current rule values, then clears the saving flag.
internal class SaveParentRulesInIoTask(
    private val childDeviceId: String,
    private val dailyLimit: MutableIntState,
    private val blockedStartHour: MutableIntState,
    private val blockedStartMinute: MutableIntState,
    private val blockedEndHour: MutableIntState,
    private val blockedEndMinute: MutableIntState,
    private val context: Context,
    private val saving: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The rule values are passed as state holders, not numbers, so the IO block reads whatever
     * they hold when it runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is unused. withContext suspends this coroutine until the IO block
        // finishes, so the flag write below always comes after that block has completed.
        withContext(
            Dispatchers.IO,
            ParentPolicyScreenParentPolicyScreenClosure5x2x8x1x1(
                childDeviceId,
                dailyLimit,
                blockedStartHour,
                blockedStartMinute,
                blockedEndHour,
                blockedEndMinute,
                context,
            ),
        )
        // Runs only after the IO block returns; if that block throws, this line is skipped and the
        // saving flag stays set.
        saving.value = false
    }
}
