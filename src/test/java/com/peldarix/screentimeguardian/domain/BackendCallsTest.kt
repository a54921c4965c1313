package com.peldarix.screentimeguardian.domain

import android.app.Application
import com.google.gson.JsonParser
import com.peldarix.screentimeguardian.BackendRule
import java.io.File
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendCallsTest {
    @get:Rule
    val rule = BackendRule { BackendStub(rateLimitMaxRequests = 5, rateLimitWindowMinutes = 30) }

    private fun child(): String = rule.register(rule.newFamily(), "child", "小明")

    @Test
    fun fetchedPolicyIsCachedWithClockOffsetAndRateLimit() = runBlocking {
        val id = child()
        // Fetching stores the response in the settings; a fresh repository then parses it back
        // from policyJson.
        val result = PolicyRepository(rule.prefs).fetchAndStorePolicy(id)
        assertTrue(result.isSuccess)
        val cached = PolicyRepository(rule.prefs).parsePolicyFromJson(rule.prefs.policyJson.first())!!
        assertEquals(120, cached.dailyLimitMinutes)
        assertEquals(5, rule.prefs.unlockRateLimitMaxRequests.first())
        assertEquals(30, rule.prefs.unlockRateLimitWindowMinutes.first())
        assertTrue(Math.abs(rule.prefs.serverTimeOffsetMs.first()) < 60_000)
        assertFalse(rule.prefs.clockUntrusted.first())
        // An unknown device id gives a failed result instead of throwing.
        assertTrue(PolicyRepository(rule.prefs).fetchAndStorePolicy("no-such-device").isFailure)
    }

    @Test
    fun voiceCommandsChangeTheChildsPolicyOnTheBackend() = runBlocking {
        val id = child()
        rule.backend.devices.getValue(id).policy.addProperty("eyeRestIntervalMinutes", 25)
        assertTrue(VoiceCommandEngine.executeOnDevice(id, VoiceCommandEngine.Command.AllowTime(30), rule.prefs).isSuccess)
        val policy = rule.backend.devices.getValue(id).policy
        assertEquals(25, policy.get("eyeRestIntervalMinutes").asInt) // the rest of the policy is kept
        val until = Instant.parse(policy.get("unlockUntil").asString)
        val eod = java.time.LocalDate.now().atTime(23, 59, 59).atZone(java.time.ZoneId.systemDefault()).toInstant()
        // About 30 minutes from now, allowing for elapsed time and rounding, or exactly the end of
        // the local day when the run is near midnight.
        assertTrue(Duration.between(Instant.now(), until).toMinutes() in 28..30 || until == eod)
        // The unlockUntil in the local cache must equal the one written to the backend.
        assertEquals(until.toString(), JsonParser.parseString(rule.prefs.policyJson.first()).asJsonObject
            .getAsJsonObject("policy").get("unlockUntil").asString)

        VoiceCommandEngine.executeOnDevice(id, VoiceCommandEngine.Command.LockNow, rule.prefs)
        assertTrue(rule.backend.devices.getValue(id).policy.get("forceLocked").asBoolean)
        assertTrue(VoiceCommandEngine.executeOnDevice(id, VoiceCommandEngine.Command.Unknown, rule.prefs).isFailure)
        // a policy that can't be read is not overwritten with defaults
        val calls = rule.failEveryCall()
        assertTrue(VoiceCommandEngine.executeOnDevice(id, VoiceCommandEngine.Command.LockNow, rule.prefs).isFailure)
        // Only the GET was made: because the current policy could not be read, no write followed.
        assertEquals(listOf("GET"), calls)
    }

    @Test
    fun telemetryFlushSendsTwentyAndKeepsTheRest() = runBlocking {
        val queue = File(rule.context.filesDir, "telemetry_queue.json")
        // Seeds the on-disk queue with 25 events named event_1 to event_25.
        queue.writeText(JSONArray((1..25).map { JSONObject().put("name", "event_$it") }).toString())
        Telemetry.flush(rule.context)
        // No device id is stored yet, so flush sends nothing and keeps the whole queue.
        assertEquals(25, JSONArray(queue.readText()).length()) // no device yet: nothing sent

        rule.prefs.setDeviceId(child())
        // With a device id, one flush sends the first 20 events in order and leaves the last 5,
        // starting at event_21, in the file.
        Telemetry.flush(rule.context)
        assertEquals((1..20).map { "event_$it" }, rule.backend.telemetry.map { it.get("name").asString })
        assertEquals("event_21", JSONArray(queue.readText()).getJSONObject(0).getString("name"))
        assertEquals(5, JSONArray(queue.readText()).length())
    }
}
