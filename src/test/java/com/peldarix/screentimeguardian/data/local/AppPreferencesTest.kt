/*
 * Checks AppPreferences over a plain Application, so the app's own Application class is not
 * created. Every key is wiped before each test, so each test starts from defaults.
 */
package com.peldarix.screentimeguardian.data.local

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppPreferencesTest {
    private val prefs = AppPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun wipe() = runBlocking { prefs.clearAll() }

    @Test
    fun clearingTheFamilyKeepsBaseUrlAndRole() = runBlocking {
        prefs.setBaseUrl("http://127.0.0.1:8080/")
        prefs.setRole("child")
        prefs.setDeviceId("d1")
        prefs.setFamilyCode("ABC123")
        prefs.setParentPassword("h", "s", "v1")
        prefs.setControlledPackages(setOf("com.game"))
        // Clearing the family binding must empty the device id, family code, password hash and
        // controlled packages, while the base URL and role stay.
        prefs.clearFamilyBinding()
        assertEquals("http://127.0.0.1:8080/", prefs.getStoredBaseUrlRaw())
        assertEquals("child", prefs.role.first())
        assertEquals("", prefs.deviceId.first())
        assertEquals("", prefs.familyCode.first())
        assertEquals("", prefs.parentPasswordHash.first())
        assertEquals(emptySet<String>(), prefs.controlledPackages.first())
    }

    @Test
    fun firstInstallDateIsWrittenOnce() = runBlocking {
        // The second call, made 5 ms later, must return the stored value rather than a new time.
        val first = prefs.getOrSetFirstInstallDate()
        Thread.sleep(5)
        assertEquals(first, prefs.getOrSetFirstInstallDate())
        assertEquals(first, prefs.firstInstallDate.first())
    }

    @Test
    fun limitsFallBackToDefaultsAndStayInRange() = runBlocking {
        // With nothing stored, the unlock limit reads as the defaults 3 requests per 60 minutes.
        assertEquals(3, prefs.unlockRateLimitMaxRequests.first())
        assertEquals(60, prefs.unlockRateLimitWindowMinutes.first())
        // Out-of-range values are clamped on read: 0 requests becomes 1, 5000 minutes becomes
        // 1440, and an eye-rest interval of 500 becomes 240.
        prefs.setUnlockRateLimit(0, 5000)
        assertEquals(1, prefs.unlockRateLimitMaxRequests.first())
        assertEquals(1440, prefs.unlockRateLimitWindowMinutes.first())
        prefs.setEyeRestIntervalMinutes(500)
        assertEquals(240, prefs.eyeRestIntervalMinutes.first())
    }
}
