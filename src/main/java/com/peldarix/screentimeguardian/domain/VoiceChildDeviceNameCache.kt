package com.peldarix.screentimeguardian.domain

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/** Caches child device names for one hour, bound to a family code. */
object VoiceChildDeviceNameCache {
    private const val PREFS_NAME = "stg_voice_cache"
    private const val KEY_ENTRIES = "stg.voice.childDeviceNameEntries.v1"
    private const val KEY_FAMILY_CODE = "stg.voice.childDeviceNameFamily.v1"
    private const val KEY_TIMESTAMP = "stg.voice.childDeviceNameTimestamp.v1"
    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms.
     */
    private const val TTL_MS = 60 * 60 * 1000L

    data class Entry(val id: String, val name: String)

    private val gson = Gson()
    private val listType: Type = object : TypeToken<List<Entry>>() {}.type

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Replaces the cached list and refreshes its timestamp. */
    fun replace(devices: List<Entry>, familyCode: String, context: Context) {
        // apply() writes asynchronously, so all three keys are committed together but not before
        // return.
        prefs(context).edit()
            .putString(KEY_ENTRIES, gson.toJson(devices))
            .putString(KEY_FAMILY_CODE, familyCode)
            .putLong(KEY_TIMESTAMP, System.currentTimeMillis())
            .apply()
    }

    /** Upserts one device name into the cache. */
    fun upsertChild(deviceId: String, name: String, familyCode: String, context: Context) {
        // Only entries still fresh for this family are kept, then stamped with its code and a
        // fresh timestamp.
        val entries = cachedDevices(familyCode, context).toMutableList()
        val index = entries.indexOfFirst { it.id == deviceId }
        if (index >= 0) {
            entries[index] = Entry(deviceId, name)
        } else {
            entries.add(Entry(deviceId, name))
        }
        replace(entries, familyCode, context)
    }

    /** Clears the cache. */
    fun clear(context: Context) {
        prefs(context).edit()
            .remove(KEY_ENTRIES)
            .remove(KEY_FAMILY_CODE)
            .remove(KEY_TIMESTAMP)
            .apply()
    }

    /** True when the cache is expired, missing, or bound to another family. */
    fun isExpired(familyCode: String, context: Context): Boolean {
        val prefs = prefs(context)
        val storedFamily = prefs.getString(KEY_FAMILY_CODE, null)
        // A cache written for another family code counts as expired even if it is fresh.
        if (storedFamily == null || storedFamily != familyCode) return true
        val timestamp = prefs.getLong(KEY_TIMESTAMP, 0L)
        // Zero means the timestamp was never written or was cleared.
        if (timestamp == 0L) return true
        // Exactly TTL_MS old is still fresh; only strictly older entries expire.
        return System.currentTimeMillis() - timestamp > TTL_MS
    }

    /** Returns still-fresh cached entries, or an empty list when expired. */
    fun cachedDevices(familyCode: String, context: Context): List<Entry> {
        if (isExpired(familyCode, context)) return emptyList()
        return loadRawEntries(context)
    }

    private fun loadRawEntries(context: Context): List<Entry> {
        val json = prefs(context).getString(KEY_ENTRIES, null) ?: return emptyList()
        return try {
            // Corrupt JSON or a null result yields an empty list rather than an exception.
            gson.fromJson(json, listType) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
