/*
 * Keeps the app's settings, family binding, parent password data, usage snapshot, eye-rest session
 * timing, clock samples and unlock-failure and rate-limit state in one Preferences DataStore. Each
 * value is read through a Flow that maps the stored preferences to a typed value, with a default
 * when the key is absent; several integer settings are also clamped to a range. Writes are suspend
 * functions, and each one runs one or more DataStore edit transactions, so keys written inside the
 * same edit change together. The device-id writers and the two bulk clears also pass the id to
 * RetrofitClient.setCallerDeviceId after their edit finishes, so later requests use the new value.
 */
package com.peldarix.screentimeguardian.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's settings file; one DataStore per process, as DataStore requires. */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Every instance goes through the same top-level dataStore property, so all instances see and
 * change the same stored values.
 */
class AppPreferences(private val context: Context) {

    // The defaults apply only when a key has never been written or was removed. The key name
    // strings are the stored identifiers, so renaming one leaves the values saved under the old
    // name unread.
    companion object {
        const val DEFAULT_EYE_REST_INTERVAL_MINUTES = 20
        const val DEFAULT_EYE_REST_REST_MINUTES = 5
        const val DEFAULT_UNLOCK_RATE_LIMIT_MAX_REQUESTS = 3
        const val DEFAULT_UNLOCK_RATE_LIMIT_WINDOW_MINUTES = 60

        internal val KEY_HAS_AGREED_TERMS = booleanPreferencesKey("has_agreed_terms")
        internal val KEY_BASE_URL = stringPreferencesKey("base_url")
        internal val KEY_ROLE = stringPreferencesKey("role")
        internal val KEY_DEVICE_ID = stringPreferencesKey("device_id")
        internal val KEY_FAMILY_ID = stringPreferencesKey("family_id")
        internal val KEY_FAMILY_CODE = stringPreferencesKey("family_code")
        internal val KEY_PARENT_PASSWORD_HASH = stringPreferencesKey("parent_password_hash")
        internal val KEY_PARENT_PASSWORD_SALT = stringPreferencesKey("parent_password_salt")
        internal val KEY_PARENT_PASSWORD_HASH_VERSION = stringPreferencesKey("parent_password_hash_version")
        internal val KEY_CONTROLLED_PACKAGES = stringSetPreferencesKey("controlled_packages")
        internal val KEY_POLICY_JSON = stringPreferencesKey("policy_json")
        /**
         * Usage seconds and first install date are stored as strings, unlike the timestamps below,
         * which use long keys, so they are parsed on read.
         */
        internal val KEY_LAST_USAGE_SECONDS = stringPreferencesKey("last_usage_seconds")
        internal val KEY_LAST_SAMPLED_DATE = stringPreferencesKey("last_sampled_date")
        internal val KEY_FIRST_INSTALL_DATE = stringPreferencesKey("first_install_date")
        internal val KEY_EYE_REST_UNLOCK_AT = longPreferencesKey("eye_rest_unlock_at")
        internal val KEY_EYE_REST_LAST_ACTIVE_TIME = longPreferencesKey("eye_rest_last_active_time")
        internal val KEY_EYE_REST_LAST_SEEN = longPreferencesKey("eye_rest_last_seen")
        internal val KEY_CLOCK_LAST_WALL = longPreferencesKey("clock_last_wall_ms")
        internal val KEY_CLOCK_LAST_ELAPSED = longPreferencesKey("clock_last_elapsed_ms")
        internal val KEY_CLOCK_UNTRUSTED = booleanPreferencesKey("clock_untrusted")
        internal val KEY_UNLOCK_FAIL_COUNT = intPreferencesKey("unlock_fail_count")
        internal val KEY_UNLOCK_FAIL_LOCK_UNTIL = longPreferencesKey("unlock_fail_lock_until")
        internal val KEY_EYE_REST_INTERVAL_MINUTES = intPreferencesKey("eye_rest_interval_minutes")
        internal val KEY_EYE_REST_REST_MINUTES = intPreferencesKey("eye_rest_rest_minutes")
        val KEY_SOUND_FEEDBACK_ENABLED = booleanPreferencesKey("sound_feedback_enabled")
        internal val KEY_SERVER_TIME_OFFSET_MS = longPreferencesKey("server_time_offset_ms")
        internal val KEY_UNLOCK_RATE_LIMIT_MAX_REQUESTS = intPreferencesKey("unlock_rate_limit_max_requests")
        internal val KEY_UNLOCK_RATE_LIMIT_WINDOW_MINUTES = intPreferencesKey("unlock_rate_limit_window_minutes")
    }

    // Each flow maps every emission of dataStore.data, and there is no distinctUntilChanged. A
    // collector may therefore get the same value again when an unrelated key changes.
    val hasAgreedTerms: Flow<Boolean> = context.dataStore.data.map { it[KEY_HAS_AGREED_TERMS] ?: false }
    val baseURL: Flow<String> = context.dataStore.data.map { it[KEY_BASE_URL] ?: "" }
    val role: Flow<String> = context.dataStore.data.map { it[KEY_ROLE].orEmpty() }
    val deviceId: Flow<String> = context.dataStore.data.map { it[KEY_DEVICE_ID].orEmpty() }
    val familyId: Flow<String> = context.dataStore.data.map { it[KEY_FAMILY_ID].orEmpty() }
    val familyCode: Flow<String> = context.dataStore.data.map { it[KEY_FAMILY_CODE].orEmpty() }
    val controlledPackages: Flow<Set<String>> = context.dataStore.data.map { it[KEY_CONTROLLED_PACKAGES] ?: emptySet() }
    val policyJson: Flow<String> = context.dataStore.data.map { it[KEY_POLICY_JSON].orEmpty() }
    // The stored text is parsed on each read, so "12" reads as 12 while a missing or non-numeric
    // value reads as 0.
    val lastUsageSeconds: Flow<Int> = context.dataStore.data.map { it[KEY_LAST_USAGE_SECONDS]?.toIntOrNull() ?: 0 }
    val lastSampledDate: Flow<String> = context.dataStore.data.map { it[KEY_LAST_SAMPLED_DATE] ?: "" }
    val parentPasswordHash: Flow<String> = context.dataStore.data.map { it[KEY_PARENT_PASSWORD_HASH].orEmpty() }
    val parentPasswordSalt: Flow<String> = context.dataStore.data.map { it[KEY_PARENT_PASSWORD_SALT].orEmpty() }
    val parentPasswordHashVersion: Flow<String> = context.dataStore.data.map { it[KEY_PARENT_PASSWORD_HASH_VERSION].orEmpty() }
    // A missing or unparsable value reads as 0L, which getOrSetFirstInstallDate treats as not yet
    // set.
    val firstInstallDate: Flow<Long> = context.dataStore.data.map { it[KEY_FIRST_INSTALL_DATE]?.toLongOrNull() ?: 0L }
    val eyeRestUnlockAt: Flow<Long> = context.dataStore.data.map { it[KEY_EYE_REST_UNLOCK_AT] ?: 0L }
    val eyeRestLastActiveTime: Flow<Long> = context.dataStore.data.map { it[KEY_EYE_REST_LAST_ACTIVE_TIME] ?: 0L }
    val eyeRestLastSeenMs: Flow<Long> = context.dataStore.data.map { it[KEY_EYE_REST_LAST_SEEN] ?: 0L }
    val clockLastWallMs: Flow<Long> = context.dataStore.data.map { it[KEY_CLOCK_LAST_WALL] ?: 0L }
    val clockLastElapsedMs: Flow<Long> = context.dataStore.data.map { it[KEY_CLOCK_LAST_ELAPSED] ?: 0L }
    val clockUntrusted: Flow<Boolean> = context.dataStore.data.map { it[KEY_CLOCK_UNTRUSTED] ?: false }
    val unlockFailCount: Flow<Int> = context.dataStore.data.map { it[KEY_UNLOCK_FAIL_COUNT] ?: 0 }
    val unlockFailLockUntilMs: Flow<Long> = context.dataStore.data.map { it[KEY_UNLOCK_FAIL_LOCK_UNTIL] ?: 0L }
    // Stored values are clamped again on read, as well as on write. For example, a stored 500
    // reads as 240, and a missing key reads as 20.
    val eyeRestIntervalMinutes: Flow<Int> = context.dataStore.data.map {
        it[KEY_EYE_REST_INTERVAL_MINUTES]?.coerceIn(1, 240) ?: DEFAULT_EYE_REST_INTERVAL_MINUTES
    }
    val eyeRestRestMinutes: Flow<Int> = context.dataStore.data.map {
        it[KEY_EYE_REST_REST_MINUTES]?.coerceIn(1, 120) ?: DEFAULT_EYE_REST_REST_MINUTES
    }
    val soundFeedbackEnabled: Flow<Boolean> = context.dataStore.data.map { it[KEY_SOUND_FEEDBACK_ENABLED] ?: false }
    val serverTimeOffsetMs: Flow<Long> = context.dataStore.data.map { it[KEY_SERVER_TIME_OFFSET_MS] ?: 0L }
    // A stored 0 reads as 1, a stored 5000 reads as 1000, and a missing key reads as 3.
    val unlockRateLimitMaxRequests: Flow<Int> = context.dataStore.data.map {
        it[KEY_UNLOCK_RATE_LIMIT_MAX_REQUESTS]
            ?.coerceIn(1, 1000)
            ?: DEFAULT_UNLOCK_RATE_LIMIT_MAX_REQUESTS
    }
    // The window is bounded to 1..1440 minutes, so it is never longer than 24 hours.
    val unlockRateLimitWindowMinutes: Flow<Int> = context.dataStore.data.map {
        it[KEY_UNLOCK_RATE_LIMIT_WINDOW_MINUTES]
            ?.coerceIn(1, 1440)
            ?: DEFAULT_UNLOCK_RATE_LIMIT_WINDOW_MINUTES
    }

    // The check and the write happen inside one edit transaction, so two concurrent callers cannot
    // store different times. The first call stores the current time, and the second call sees that
    // value and returns it. The result is captured in a local variable because edit returns the
    // preferences, not the lambda's value. A stored 0 or unparsable value is overwritten.
    suspend fun getOrSetFirstInstallDate(): Long {
        var result = 0L
        context.dataStore.edit { prefs ->
            val stored = prefs[KEY_FIRST_INSTALL_DATE]?.toLongOrNull() ?: 0L
            if (stored > 0L) {
                result = stored
            } else {
                val now = System.currentTimeMillis()
                prefs[KEY_FIRST_INSTALL_DATE] = now.toString()
                result = now
            }
        }
        return result
    }

    suspend fun setHasAgreedTerms(agreed: Boolean) {
        context.dataStore.edit { it[KEY_HAS_AGREED_TERMS] = agreed }
    }

    suspend fun setBaseUrl(url: String) {
        context.dataStore.edit { it[KEY_BASE_URL] = url }
    }

    suspend fun clearBaseUrl() {
        context.dataStore.edit { it.remove(KEY_BASE_URL) }
    }

    // Reads a single snapshot of the stored URL and trims surrounding whitespace. The stored value
    // itself is not changed.
    suspend fun getStoredBaseUrlRaw(): String {
        return baseURL.first().trim()
    }

    // A null or blank role removes the key instead of being stored; familyCode below follows the
    // same rule.
    suspend fun setRole(role: String?) {
        context.dataStore.edit { prefs ->
            if (role.isNullOrBlank()) {
                prefs.remove(KEY_ROLE)
            } else {
                prefs[KEY_ROLE] = role
            }
        }
    }

    // RetrofitClient is updated only after the edit returns. If the edit throws, the client keeps
    // its previous device id.
    suspend fun setDeviceId(deviceId: String) {
        context.dataStore.edit { it[KEY_DEVICE_ID] = deviceId }
        RetrofitClient.setCallerDeviceId(deviceId)
    }

    suspend fun setFamilyId(familyId: String) {
        context.dataStore.edit { it[KEY_FAMILY_ID] = familyId }
    }

    suspend fun setFamilyCode(familyCode: String?) {
        context.dataStore.edit { prefs ->
            if (familyCode.isNullOrBlank()) {
                prefs.remove(KEY_FAMILY_CODE)
            } else {
                prefs[KEY_FAMILY_CODE] = familyCode
            }
        }
    }

    // The three single-field setters each run their own transaction. setParentPassword writes
    // hash, salt and version in one edit, so a reader never sees a new hash paired with an old
    // salt or version.
    suspend fun setParentPasswordHash(hash: String) {
        context.dataStore.edit { it[KEY_PARENT_PASSWORD_HASH] = hash }
    }

    suspend fun setParentPasswordSalt(salt: String) {
        context.dataStore.edit { it[KEY_PARENT_PASSWORD_SALT] = salt }
    }

    suspend fun setParentPasswordHashVersion(version: String) {
        context.dataStore.edit { it[KEY_PARENT_PASSWORD_HASH_VERSION] = version }
    }

    suspend fun setParentPassword(hash: String, salt: String, version: String) {
        context.dataStore.edit {
            it[KEY_PARENT_PASSWORD_HASH] = hash
            it[KEY_PARENT_PASSWORD_SALT] = salt
            it[KEY_PARENT_PASSWORD_HASH_VERSION] = version
        }
    }

    // Runs two transactions: the password keys are removed first, then the failure count is reset
    // and the lock time removed in a second edit.
    suspend fun clearParentPassword() {
        context.dataStore.edit {
            it.remove(KEY_PARENT_PASSWORD_HASH)
            it.remove(KEY_PARENT_PASSWORD_SALT)
            it.remove(KEY_PARENT_PASSWORD_HASH_VERSION)
        }
        clearUnlockFailures()
    }

    suspend fun setControlledPackages(packages: Set<String>) {
        context.dataStore.edit { it[KEY_CONTROLLED_PACKAGES] = packages }
    }

    suspend fun setPolicyJson(json: String) {
        context.dataStore.edit { it[KEY_POLICY_JSON] = json }
    }

    // Seconds and date are written in one edit so the stored usage figure always belongs to the
    // stored date. The seconds value is saved as text.
    suspend fun setUsageSnapshot(seconds: Int, date: String) {
        context.dataStore.edit {
            it[KEY_LAST_USAGE_SECONDS] = seconds.toString()
            it[KEY_LAST_SAMPLED_DATE] = date
        }
    }

    suspend fun setEyeRestUnlockAt(timestamp: Long) {
        context.dataStore.edit { it[KEY_EYE_REST_UNLOCK_AT] = timestamp }
    }

    suspend fun setEyeRestLastActiveTime(timestamp: Long) {
        context.dataStore.edit { it[KEY_EYE_REST_LAST_ACTIVE_TIME] = timestamp }
    }

    // Clamped on write, and the flow clamps again on read. For example, 0 stores 1 and 300 stores
    // 240.
    suspend fun setEyeRestIntervalMinutes(minutes: Int) {
        context.dataStore.edit {
            it[KEY_EYE_REST_INTERVAL_MINUTES] = minutes.coerceIn(1, 240)
        }
    }

    suspend fun setEyeRestRestMinutes(minutes: Int) {
        context.dataStore.edit {
            it[KEY_EYE_REST_REST_MINUTES] = minutes.coerceIn(1, 120)
        }
    }

    suspend fun setSoundFeedbackEnabled(enabled: Boolean) {
        context.dataStore.edit { it[KEY_SOUND_FEEDBACK_ENABLED] = enabled }
    }

    suspend fun setServerTimeOffsetMs(offsetMs: Long) {
        context.dataStore.edit { it[KEY_SERVER_TIME_OFFSET_MS] = offsetMs }
    }

    // Both limits are clamped and written together. For example, (0, 2000) stores 1 request per
    // 1440 minutes.
    suspend fun setUnlockRateLimit(maxRequests: Int, windowMinutes: Int) {
        context.dataStore.edit {
            it[KEY_UNLOCK_RATE_LIMIT_MAX_REQUESTS] = maxRequests.coerceIn(1, 1000)
            it[KEY_UNLOCK_RATE_LIMIT_WINDOW_MINUTES] = windowMinutes.coerceIn(1, 1440)
        }
    }

    // sessionStartMs is written to the same key that setEyeRestLastActiveTime uses, so these two
    // writers overwrite each other's value.
    suspend fun setEyeRestSession(sessionStartMs: Long, lastSeenMs: Long, unlockAtMs: Long) {
        context.dataStore.edit {
            it[KEY_EYE_REST_LAST_ACTIVE_TIME] = sessionStartMs
            it[KEY_EYE_REST_LAST_SEEN] = lastSeenMs
            it[KEY_EYE_REST_UNLOCK_AT] = unlockAtMs
        }
    }

    suspend fun setClockUntrusted(untrusted: Boolean) {
        context.dataStore.edit { it[KEY_CLOCK_UNTRUSTED] = untrusted }
    }

    // Wall time and elapsed time are stored in one edit so the pair always comes from the same
    // sample.
    suspend fun setClockSample(wallMs: Long, elapsedMs: Long) {
        context.dataStore.edit {
            it[KEY_CLOCK_LAST_WALL] = wallMs
            it[KEY_CLOCK_LAST_ELAPSED] = elapsedMs
        }
    }

    // The count is always stored, even when it is zero. A lock time of zero or less removes its
    // key, and the flow then reads 0L.
    suspend fun setUnlockFailures(count: Int, lockUntilMs: Long) {
        context.dataStore.edit {
            it[KEY_UNLOCK_FAIL_COUNT] = count
            if (lockUntilMs > 0) it[KEY_UNLOCK_FAIL_LOCK_UNTIL] = lockUntilMs
            else it.remove(KEY_UNLOCK_FAIL_LOCK_UNTIL)
        }
    }

    // Stores a count of 0 rather than removing the key; unlockFailCount reads 0 either way.
    suspend fun clearUnlockFailures() {
        setUnlockFailures(0, 0L)
    }

    // Clears the eye-rest session together with the clock samples and the untrusted flag. The
    // interval and rest-length settings are kept.
    suspend fun clearEyeRestState() {
        context.dataStore.edit {
            it.remove(KEY_EYE_REST_UNLOCK_AT)
            it.remove(KEY_EYE_REST_LAST_ACTIVE_TIME)
            it.remove(KEY_EYE_REST_LAST_SEEN)
            it.remove(KEY_CLOCK_LAST_WALL)
            it.remove(KEY_CLOCK_LAST_ELAPSED)
            it.remove(KEY_CLOCK_UNTRUSTED)
        }
    }

    // Removes every key, including base URL, terms agreement and first install date. The next
    // getOrSetFirstInstallDate call therefore stores a new time.
    suspend fun clearAll() {
        context.dataStore.edit { it.clear() }
        RetrofitClient.setCallerDeviceId("")
    }

    /** 解除家庭绑定：清除家长密码、控制包名、策略 JSON，保留 baseURL */
    suspend fun clearFamilyBinding() {
        // Besides the keys named above, also removes device id, family id, family code and the
        // unlock-failure state. Role, terms agreement, eye-rest state and rate-limit settings are
        // kept.
        context.dataStore.edit {
            it.remove(KEY_DEVICE_ID)
            it.remove(KEY_FAMILY_ID)
            it.remove(KEY_FAMILY_CODE)
            it.remove(KEY_PARENT_PASSWORD_HASH)
            it.remove(KEY_PARENT_PASSWORD_SALT)
            it.remove(KEY_PARENT_PASSWORD_HASH_VERSION)
            it.remove(KEY_CONTROLLED_PACKAGES)
            it.remove(KEY_POLICY_JSON)
            it.remove(KEY_UNLOCK_FAIL_COUNT)
            it.remove(KEY_UNLOCK_FAIL_LOCK_UNTIL)
        }
        // Runs after the edit, so RetrofitClient is only updated once the stored device id has
        // been removed.
        RetrofitClient.setCallerDeviceId("")
    }
}
