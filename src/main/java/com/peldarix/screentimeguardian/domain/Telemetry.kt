package com.peldarix.screentimeguardian.domain

import android.content.Context
import android.util.Log

import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.api.TelemetryEventsBody
import com.peldarix.screentimeguardian.data.local.AppPreferences

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * Telemetry client (Android) — batched, fire-and-forget analytics events.
 * Events queue to a local JSON file and are sent in batches of up to 20
 * once a device id is set.
 */
object Telemetry {
    private const val TAG = "STG.Telemetry"
    private const val QUEUE = "telemetry_queue.json"
    /** Guards each read-modify-write of the queue file, so concurrent records and flushes lose nothing. */
    private val queueLock = Mutex()

    /** Record an event (fire-and-forget; never throws, never blocks). */
    fun record(context: Context, name: String, properties: Map<String, String> = emptyMap()) {
        // Names outside lowercase letters, digits and underscores, or longer than 64 characters,
        // are dropped silently before any I/O.
        if (!name.matches(Regex("^[a-z0-9_]{1,64}$"))) return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                queueLock.withLock {
                    val file = File(context.filesDir, QUEUE)
                    val arr = if (file.exists()) JSONArray(file.readText()) else JSONArray()
                    val obj = JSONObject().apply {
                        put("name", name)
                        // Property keys share the object with "name", so a property called "name"
                        // overwrites the event name.
                        properties.forEach { (k, v) -> put(k, v) }
                    }
                    arr.put(obj)
                    // Cap the local queue to avoid unbounded growth.
                    while (arr.length() > 100) arr.remove(0)
                    file.writeText(arr.toString())
                }
                // Flush runs after every record, so each event triggers at most one batch send of
                // up to 20.
                flush(context)
            } catch (e: Exception) {
                Log.d(TAG, "record failed: ${e.message}")
            }
        }
    }

    /** Flush the local queue if a device is linked. */
    suspend fun flush(context: Context): Unit = queueLock.withLock {
        try {
            val deviceId = AppPreferences(context).deviceId.first()
            // With no linked device, events stay queued until a later flush finds an id.
            if (deviceId.isBlank()) return
            val file = File(context.filesDir, QUEUE)
            if (!file.exists()) return
            val arr = JSONArray(file.readText())
            if (arr.length() == 0) return

            val events = mutableListOf<Map<String, String>>()
            // A queue of 45 sends indices 0..19, leaving 25 for later flushes.
            val batchSize = minOf(arr.length(), 20)
            for (i in 0 until batchSize) {
                val o = arr.getJSONObject(i)
                val m = mutableMapOf<String, String>()
                val keys = o.keys()
                // optString turns every value into a string, matching the Map<String, String>
                // body.
                while (keys.hasNext()) { val k = keys.next(); m[k] = o.optString(k) }
                events.add(m)
            }
            val response = RetrofitClient.apiService.postTelemetryEvents(
                deviceId,
                TelemetryEventsBody(events)
            )
            // On failure the file is left untouched, so the same batch is retried next time.
            if (response.isSuccessful) {
                // Keep the events that did not fit into this batch.
                val remaining = JSONArray()
                // Rewrites from the array read earlier; the lock keeps records out until then.
                for (i in batchSize until arr.length()) remaining.put(arr.get(i))
                file.writeText(remaining.toString())
            }
        } catch (e: Exception) {
            Log.d(TAG, "flush failed: ${e.message}")
        }
    }
}
