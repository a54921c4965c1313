/*
 * Runs UsageStatsService under Robolectric against BackendRule's fake backend. Each lock test
 * seeds a child device, writes policy keys into the backend, adds one shadow usage event and
 * starts the service as the app would. It then waits for today's usage to reach the backend and
 * reads the lock-reason extra from any LockOverlayActivity the service launched. Other tests check
 * the install-time record read by the rollback check, that BootReceiver starts the monitor only
 * for the child role, and that a DeviceHealthReporter report reaches the backend.
 */
package com.peldarix.screentimeguardian.service

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import com.peldarix.screentimeguardian.BackendRule
import com.peldarix.screentimeguardian.data.api.CreateUnlockRequestBody
import com.peldarix.screentimeguardian.data.api.DecideUnlockRequestBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.domain.ClockJumpDetector
import com.peldarix.screentimeguardian.domain.DeviceHealthReporter
import com.peldarix.screentimeguardian.domain.PolicyExecutor
import com.peldarix.screentimeguardian.eventually
import com.peldarix.screentimeguardian.ui.lock.LockOverlayActivity
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class MonitorTest {
    @get:Rule
    val rule = BackendRule()
    private val game = "com.game"
    private var monitor: ServiceController<UsageStatsService>? = null
    /**
     * The shadow application records started services and activities, which the tests read back
     * instead of running them.
     */
    private val app get() = shadowOf(rule.context)

    @After
    fun stopMonitor() {
        monitor?.destroy()
    }

    /** A child of a new family, bound on this phone, with [game] controlled and played for the last 2 minutes. */
    private fun childPlaying(policy: Map<String, Any>): String = runBlocking {
        val code = rule.newFamily()
        val id = rule.register(code, "child", "小明")
        // Each entry is converted to a JSON tree with Gson and added to the backend's stored
        // policy before the service first fetches it.
        policy.forEach { (k, v) -> rule.backend.devices.getValue(id).policy.add(k, com.google.gson.Gson().toJsonTree(v)) }
        rule.prefs.setRole("child")
        rule.prefs.setDeviceId(id)
        rule.prefs.setControlledPackages(setOf(game))
        val usage = rule.context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // One ACTIVITY_RESUMED with no later pause leaves the game in the foreground. This gives
        // about 120 seconds of usage by the time the service counts.
        shadowOf(usage).addEvent(game, System.currentTimeMillis() - 120_000, UsageEvents.Event.ACTIVITY_RESUMED)
        id
    }

    /** Starts the monitor the way the app does and waits for its first tick to report usage. */
    private fun startMonitor(childId: String) {
        runBlocking { UsageStatsService.startIfChildDevice(rule.context) }
        // Robolectric only records the start intent. The check below confirms it targets
        // UsageStatsService, and then the service is built and started by hand.
        assertEquals(UsageStatsService::class.java.name, app.nextStartedService.component!!.className)
        monitor = Robolectric.buildService(UsageStatsService::class.java).create().startCommand(0, 1)
        val today = PolicyExecutor.todayDateString(ZoneId.systemDefault())
        // The first tick is taken as done once the backend holds a usage entry under today's date
        // string in the system zone.
        eventually { rule.backend.devices.getValue(childId).usageByDate[today] }
    }

    /**
     * nextStartedActivity consumes the recorded intent. The result is null when nothing was
     * started or when the started activity is not the overlay.
     */
    private fun lockReason(): String? = app.nextStartedActivity?.takeIf {
        it.component?.className == LockOverlayActivity::class.java.name
    }?.getStringExtra(LockOverlayActivity.EXTRA_LOCK_REASON)

    @Test
    fun usedUpDailyLimitLocksTheControlledApp() {
        // A one-minute limit against about two minutes of play must lock. Equal blocked start and
        // end (both 00:00) are expected to leave the reason as the daily limit.
        val id = childPlaying(mapOf("dailyLimitMinutes" to 1, "blockedStart" to mapOf("hour" to 0, "minute" to 0), "blockedEnd" to mapOf("hour" to 0, "minute" to 0)))
        startMonitor(id)
        assertEquals("dailyLimit", lockReason())
        // At least 119 seconds, not exactly 120, allows a second lost between seeding the event
        // and the service counting it.
        assertTrue(rule.backend.devices.getValue(id).usageByDate.values.single() >= 119)
    }

    @Test
    fun blockedPeriodLocksTheControlledApp() {
        val now = LocalTime.now()
        // The window runs from an hour before the current hour to two hours after, and hours wrap
        // at midnight. For example, at 23:30 the start is 22:00 and the end is 01:00.
        val id = childPlaying(mapOf(
            "dailyLimitMinutes" to 0,
            "blockedStart" to mapOf("hour" to now.minusHours(1).hour, "minute" to 0),
            "blockedEnd" to mapOf("hour" to now.plusHours(2).hour, "minute" to 0),
        ))
        startMonitor(id)
        assertEquals("blockedPeriod", lockReason())
    }

    @Test
    fun anApprovedUnlockRequestKeepsTheAppOpen() = runBlocking {
        val id = childPlaying(mapOf("dailyLimitMinutes" to 1))
        val api = RetrofitClient.apiService
        api.createUnlockRequest(id, CreateUnlockRequestBody(30, null))
        val code = rule.backend.families.keys.single()
        val request = api.listUnlockRequests(code).body()!!.items!!.single()
        // Approving 30 minutes before the monitor starts means the first tick sees an active
        // unlock window despite the one-minute limit.
        assertTrue(api.decideUnlockRequest(request.id, DecideUnlockRequestBody("approve", 30)).isSuccessful)
        startMonitor(id)
        // Null means no overlay was started at all.
        assertNull(lockReason())
    }

    @Test
    fun anUntrustedClockLocksTheControlledApp() = runBlocking {
        val id = childPlaying(mapOf("dailyLimitMinutes" to 0, "blockedStart" to mapOf("hour" to 0, "minute" to 0), "blockedEnd" to mapOf("hour" to 0, "minute" to 0)))
        // the wall clock has moved 10 minutes since the last sample while the monotonic clock has not
        val elapsed = android.os.SystemClock.elapsedRealtime()
        // The stored sample puts the wall clock 10 minutes behind now while elapsed realtime is
        // unchanged. The wall clock has therefore jumped relative to the monotonic clock.
        rule.prefs.setClockSample(System.currentTimeMillis() - 10 * 60_000, elapsed)
        startMonitor(id)
        // The lock comes with the daily-limit reason even though this policy sets neither a limit
        // nor a blocked period.
        assertEquals("dailyLimit", lockReason())
    }

    @Test
    fun theMonitorRecordsTheInstallTimeThatTheRollbackCheckReads() = runBlocking {
        startMonitor(childPlaying(mapOf("dailyLimitMinutes" to 0)))
        val installed = rule.prefs.firstInstallDate.first()
        // The recorded time must be set, and the current time must not count as a rollback against
        // it.
        assertTrue(installed > 0L && !ClockJumpDetector.isInstallRolledBack(System.currentTimeMillis(), installed))
    }

    @Test
    fun bootStartsTheMonitorOnlyOnAChildDevice() = runBlocking {
        rule.prefs.setRole("parent")
        rule.prefs.setDeviceId("p1")
        // Clears services started during setup, so the peek below sees only what the receiver
        // starts.
        app.clearStartedServices()
        BootReceiver().onReceive(rule.context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // The child case below must be awaited, so a start may come after onReceive returns. The
        // fixed wait gives the parent case the same chance before asserting that nothing started.
        Thread.sleep(500)
        assertNull(app.peekNextStartedService())

        rule.prefs.setRole("child")
        BootReceiver().onReceive(rule.context, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = eventually { app.nextStartedService }
        assertEquals(UsageStatsService::class.java.name, started.component!!.className)
    }

    @Test
    fun healthReportReachesTheParent() = runBlocking {
        val code = rule.newFamily()
        val id = rule.register(code, "child", "小明")
        // Before any report the backend answers with reported false, so the assertions after the
        // report show a real change.
        assertFalse(RetrofitClient.apiService.getDeviceHealth(id, code).body()!!.reported)
        rule.prefs.setDeviceId(id)
        DeviceHealthReporter.report(rule.context, rule.prefs)
        val health = RetrofitClient.apiService.getDeviceHealth(id, code).body()!!
        assertTrue(health.reported)
        // Under Robolectric the report carries deviceAdminOk as false, and the platform field is
        // the literal android.
        assertEquals(false, health.deviceAdminOk)
        assertEquals("android", health.platform)
    }
}
