/*
 * Drives the parent's ParentPolicyScreen and the child's ChildRuleSettingsScreen against
 * BackendRule's fake backend. family() builds a family whose child device has a stored selection
 * of one package and a 90-minute daily limit. Seeing 90 in a text field tells a test that the
 * stored rules replaced the screen's defaults. Tests edit and save rules, answer unlock requests,
 * rename and remove the child, and on the child side save and cache rules, pick an eye-rest
 * interval and grant a timed unlock. Results are checked in backend state, cached preferences and
 * the latest toast.
 */
package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonParser
import com.peldarix.screentimeguardian.BackendRule
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.awaitUntil
import com.peldarix.screentimeguardian.data.api.CreateUnlockRequestBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.eventually
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RuleScreensTest {
    private val backend = BackendRule()
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private var code = ""
    /**
     * Both are filled by family(), and the tests read them after setup.
     */
    private var childId = ""

    private fun text(id: Int, vararg args: Any) = backend.context.getString(id, *args)
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    private fun waitFor(text: String) = compose.awaitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * A getter, so every read returns the backend's current policy object rather than a copy taken
     * at setup.
     */
    private val childPolicy get() = backend.backend.devices.getValue(childId).policy
    /** Waits for the toast the screen ends an action with. */
    private fun awaitToast(text: String) = compose.awaitUntil { ShadowToast.getTextOfLatestToast() == text }

    /** The stored rules have loaded once their limit (90, not the default) shows. */
    private fun awaitLoaded() =
        compose.awaitUntil { compose.onAllNodes(hasSetTextAction() and androidx.compose.ui.test.hasText("90")).fetchSemanticsNodes().isNotEmpty() }

    private fun family() {
        code = backend.newFamily()
        backend.register(code, "parent", "爸爸的手机")
        childId = backend.register(code, "child", "小明")
        // The selection is stored raw as JSON with one package and a source field.
        backend.backend.devices.getValue(childId).selection = JsonParser.parseString("""{"packages":["com.game"],"source":"android"}""")
        childPolicy.addProperty("dailyLimitMinutes", 90)
    }

    /**
     * Set by the callbacks passed in openParentPage.
     */
    private var removed = false
    private var renamed = ""

    private fun openParentPage() {
        family()
        compose.setContent {
            ParentPolicyScreen(backend.context, childId, "小明", code, onBack = {}, onDeviceRemoved = { removed = true }, onChildDisplayNameUpdated = { renamed = it })
        }
        // Content set without waiting would let edits hit the default values before the stored
        // rules arrive.
        awaitLoaded()
    }

    @Test
    fun parentSavesRulesAndKeepsTheAppSelection() {
        openParentPage()
        compose.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("90")).performTextReplacement("45")
        // The 22:00 chip is the current blocked start. Choosing 21 hours in the picker and
        // confirming makes blockedStart's hour 21.
        click("22:00")
        compose.onNodeWithContentDescription("21 hours").performClick()
        click(text(R.string.confirm))
        click(text(R.string.save_policy))
        awaitToast("规则已保存")
        assertEquals(45, childPolicy.get("dailyLimitMinutes").asInt)
        assertEquals(21, childPolicy.getAsJsonObject("blockedStart").get("hour").asInt)
        // Saving the rules leaves the backend's app selection as it was.
        assertEquals(listOf("com.game"), backend.backend.devices.getValue(childId).selection.asJsonObject.getAsJsonArray("packages").map { it.asString })
        // when the selection can't be read, nothing is uploaded in its place
        val calls = backend.failEveryCall()
        click(text(R.string.save_policy))
        awaitToast("保存失败: 503")
        // failEveryCall records each attempted method. Only one GET was tried, so after the failed
        // read no write followed in place of the selection.
        assertEquals(listOf("GET"), calls)
    }

    @Test
    fun parentAnswersUnlockRequests() {
        family()
        runBlocking {
            RetrofitClient.apiService.createUnlockRequest(childId, CreateUnlockRequestBody(30, "写完作业了"))
            // One request asks for 30 minutes with a note, and the other has neither minutes nor a
            // note.
            RetrofitClient.apiService.createUnlockRequest(childId, CreateUnlockRequestBody(null, null))
        }
        compose.setContent { ParentPolicyScreen(backend.context, childId, "小明", code, onBack = {}) }
        waitFor(text(R.string.requested_minutes, 30))
        compose.onAllNodesWithText(text(R.string.approve)).onFirst().performClick()
        // The approved request's row disappears from the list once the decision is stored.
        compose.awaitUntil { compose.onAllNodesWithText(text(R.string.requested_minutes, 30)).fetchSemanticsNodes().isEmpty() }
        val minutes = Duration.between(Instant.now(), Instant.parse(childPolicy.get("unlockUntil").asString)).toMinutes()
        // toMinutes truncates, so a 30-minute window read a moment after approval gives 29 or 30.
        assertTrue(minutes in 29..30)
        click(text(R.string.reject))
        compose.awaitUntil { backend.backend.unlockRequests.none { it.status == "pending" } }
        // The backend keeps requests in creation order: the first was approved and the second,
        // rejected here, follows.
        assertEquals(listOf("approved", "rejected"), backend.backend.unlockRequests.map { it.status })
    }

    @Test
    fun parentRenamesAndRemovesTheChild() {
        openParentPage()
        // The name field is found by its current text and replaced with the new display name.
        compose.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("小明")).performTextReplacement("小明的平板")
        click(text(R.string.save_child_display_name))
        awaitToast(text(R.string.child_display_name_saved))
        assertEquals("小明的平板", backend.backend.devices.getValue(childId).name)
        click(text(R.string.remove_device_from_family))
        // Removal needs a second tap on delete before the backend drops the device and
        // onDeviceRemoved runs.
        click(text(R.string.delete))
        awaitToast(text(R.string.removed_from_family_toast))
        assertTrue(removed)
        assertTrue(childId !in backend.backend.devices)
    }

    private fun openChildRules() {
        family()
        runBlocking {
            backend.prefs.setRole("child")
            backend.prefs.setDeviceId(childId)
            // Two controlled packages are set locally, while the backend's stored selection lists
            // only one.
            backend.prefs.setControlledPackages(setOf("com.game", "com.video"))
        }
        compose.setContent { ChildRuleSettingsScreen(backend.context, backend.prefs, childId, onClose = {}) }
        awaitLoaded()
    }

    @Test
    fun childRulesAreSavedAndCached() {
        openChildRules()
        // onNode requires exactly one match, so the child screen has a single text field, the
        // daily limit.
        compose.onNode(hasSetTextAction()).performTextReplacement("50")
        click(text(R.string.save_policy))
        awaitToast("规则已保存")
        val cached = JsonParser.parseString(runBlocking { backend.prefs.policyJson.first() }).asJsonObject
        assertEquals(50, cached.getAsJsonObject("policy").get("dailyLimitMinutes").asInt)
        // The cached selection holds the two locally controlled packages, not the backend's single
        // package.
        assertEquals(setOf("com.game", "com.video"), cached.getAsJsonObject("selection").getAsJsonArray("packages").map { it.asString }.toSet())
    }

    @Test
    fun childPicksTheEyeRestInterval() {
        openChildRules()
        // The interval button's text is the label, a colon and the current value, which starts at
        // 20 minutes.
        click(text(R.string.eye_rest_interval_label) + ": " + text(R.string.minutes_format, 20))
        click(text(R.string.minutes_format, 45))
        click(text(R.string.save_policy))
        awaitToast("规则已保存")
        assertEquals(45, childPolicy.get("eyeRestIntervalMinutes").asInt)
    }

    @Test
    fun aTimedUnlockOpensTheWindowAndEndsTheEyeRest() {
        openChildRules()
        // An eye-rest session is running, with its unlock time one minute from now.
        runBlocking { backend.prefs.setEyeRestSession(1L, 2L, System.currentTimeMillis() + 60_000) }
        click(text(R.string.instant_unlock))
        click(text(R.string.minutes_format, 30))
        click(text(R.string.extend_minutes_confirm))
        // The timed unlock ends with a toast showing the unlock string.
        awaitToast(text(R.string.unlock))
        val minutes = Duration.between(Instant.now(), Instant.parse(childPolicy.get("unlockUntil").asString)).toMinutes()
        assertTrue(minutes in 29..30)
        // Granting the unlock resets the eye-rest unlock time to 0.
        assertEquals(0L, runBlocking { backend.prefs.eyeRestUnlockAt.first() })
    }
}
