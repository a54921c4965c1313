/*
 * Checks how PolicyRepository reads a cached policy response back. The JSON is built with Gson
 * from a DevicePolicyResponse, the same shape the cache holds. The repository sits on real
 * AppPreferences, but these parse calls only read the strings they are given.
 */
package com.peldarix.screentimeguardian.domain

import com.google.gson.Gson
import com.peldarix.screentimeguardian.data.api.DevicePolicyResponse
import com.peldarix.screentimeguardian.data.api.ScreenTimePolicy
import com.peldarix.screentimeguardian.data.api.TimeComponents
import com.peldarix.screentimeguardian.data.local.AppPreferences
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PolicyRepositoryParseTest {
    private val repo = PolicyRepository(AppPreferences(RuntimeEnvironment.getApplication()))

    @Test
    fun theCachedResponseReadsBackAsPolicyAndPackages() {
        // Every field is set, including the force lock, unlock time, eye-rest values and time
        // zone, so the round-trip equality covers each of them.
        val policy = ScreenTimePolicy(45, TimeComponents(21, 30), TimeComponents(6, 45), true, "2026-12-13T10:00:00Z", 20, 5, "Asia/Shanghai")
        // The packages list holds a non-string 7 that must be dropped; the extra "source" key is
        // ignored.
        val json = Gson().toJson(DevicePolicyResponse("d1", policy, mapOf("packages" to listOf("com.game", 7), "source" to "android"), null, null))
        assertEquals(policy, repo.parsePolicyFromJson(json))
        assertEquals(setOf("com.game"), repo.parseSelectionPackages(json))
    }

    @Test
    fun aMalformedCacheGivesNothing() {
        // An empty string, or a selection without a policy, gives null, and text that is not JSON
        // gives an empty set; none of them throws.
        assertNull(repo.parsePolicyFromJson(""))
        assertNull(repo.parsePolicyFromJson("{\"selection\":{}}"))
        assertTrue(repo.parseSelectionPackages("not json").isEmpty())
    }
}
