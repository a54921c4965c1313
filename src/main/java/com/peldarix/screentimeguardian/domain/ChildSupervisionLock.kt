package com.peldarix.screentimeguardian.domain

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/* Supervision state, kept in its own DataStore file. */
private val Context.supervisionStore: DataStore<Preferences> by preferencesDataStore(name = "child_supervision")

/**
 * Lock state for child supervision, stored in the supervision DataStore.
 *
 * For 24 hours after the device is first marked as supervised, the mark
 * can be undone to correct a mistaken selection.
 */
object ChildSupervisionLock {

    private val KEY_MARKED = booleanPreferencesKey("supervised")
    private val KEY_CHOSEN_AT = longPreferencesKey("chosen_at_ms")

    // 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
    const val coolingIntervalMs: Long = 24L * 60 * 60 * 1000

    /** Mark the device as child-supervised. Idempotent. */
    suspend fun markSupervised(context: Context) {
        val now = System.currentTimeMillis()
        context.supervisionStore.edit { prefs ->
            prefs[KEY_MARKED] = true
            // Only set chosen_at if not already set, so repeat marks
            // don't reset the cooling clock.
            val cap = prefs[KEY_CHOSEN_AT] ?: 0L
            // A stored zero or negative time counts as unset and is overwritten. Any positive
            // value is kept, so the window stays anchored to the first mark.
            if (cap <= 0L) prefs[KEY_CHOSEN_AT] = now
        }
    }

    /** Remove supervision. Clears all stored values. */
    suspend fun clear(context: Context) {
        // This clears every key in this DataStore file, both the mark and chosen_at, so a later
        // mark starts a fresh 24 h window.
        context.supervisionStore.edit { prefs ->
            prefs.clear()
        }
    }

    /** True if the device is currently supervised. */
    suspend fun isMarked(context: Context): Boolean =
        context.supervisionStore.data.map { it[KEY_MARKED] == true }.first()

    /** True if the device is supervised and less than 24h have passed since chosen_at. */
    suspend fun isWithinCoolingPeriod(
        context: Context,
        now: Long = System.currentTimeMillis(),
    ): Boolean {
        val cap = context.supervisionStore.data
            .map { it[KEY_CHOSEN_AT] ?: 0L }
            .first()
        // With no recorded start time there is no cooling window, even if the device is marked.
        if (cap <= 0L) return false
        val marked = isMarked(context)
        if (!marked) return false
        // The comparison is strict, so exactly 24 h after chosen_at the window has closed. A clock
        // that reads earlier than chosen_at has been set back, so that is outside the window too.
        return now >= cap && (now - cap) < coolingIntervalMs
    }

    /** Undo the "mark as child" decision. Only valid if within cooling period. */
    suspend fun undoMisselection(context: Context): Boolean {
        // The check runs against the current wall clock. The default `now` is used, so callers
        // cannot pass their own time.
        if (!isWithinCoolingPeriod(context)) return false
        clear(context)
        return true
    }
}
