package com.peldarix.screentimeguardian

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.gson.JsonParser
import com.peldarix.screentimeguardian.data.api.CreateUnlockRequestBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.update.AppUpdate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The app from its start: MainActivity shows the home page for the role stored on the phone. */
@RunWith(RobolectricTestRunner::class)
class HomeStartTest {
    private val backend = BackendRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Null until start() runs, so close() still works when a test fails before launching.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private val prefs get() = backend.prefs

    @After
    fun close() {
        scenario?.close()
        // AppUpdate is a shared object; without this reset, the FakeAppUpdateManager from
        // anUpdateFromTheStoreStartsItsFlow would stay in place for any later test in the same
        // run.
        AppUpdate.managerFor = { com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(it) }
    }

    /**
     * Tests call this only after seeding the settings, because the home page is chosen from the
     * role stored on the phone.
     */
    private fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Builds expected texts from the app's string resources with their format arguments, so the
     * assertions follow the resource text.
     */
    private fun text(id: Int, vararg args: Any) = backend.context.getString(id, *args)
    /**
     * performScrollTo throws when the node has no scrollable parent, so its failure is ignored and
     * the click still happens.
     */
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    /**
     * Polls for a matching node instead of asserting at once, since the texts appear only after
     * background backend calls finish.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.awaitUntil { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** A family on the backend with this phone bound to it in [role]; returns (code, this phone's id, the child's id). */
    private fun family(role: String): Triple<String, String, String> {
        // Both a parent and a child are registered, so the parent's home page has a child to list
        // and the child's phone has a family with a parent.
        val code = backend.newFamily()
        val parentId = backend.register(code, "parent", "爸爸的手机")
        val childId = backend.register(code, "child", "小明")
        runBlocking {
            prefs.setRole(role)
            prefs.setFamilyCode(code)
            // Only the id matching the given role is stored as this phone's device id.
            prefs.setDeviceId(if (role == "parent") parentId else childId)
        }
        return Triple(code, parentId, childId)
    }

    @Test
    fun withoutARoleTheHintLeadsIntoTheWizard() {
        start()
        waitFor(text(R.string.first_time_hint_title))
        click(text(R.string.identity_settings))
        waitFor(text(R.string.wizard_role_title))
    }

    @Test
    fun parentSeesTheChildAndItsRequestAndReachesItsRules() {
        val (_, _, childId) = family("parent")
        // The request for 20 minutes is made through the app's API before launch; the parent's
        // page should then show it in the count "（1）" and in the request's minutes.
        runBlocking { RetrofitClient.apiService.createUnlockRequest(childId, CreateUnlockRequestBody(20, null)) }
        start()
        waitFor("小明")
        compose.onNodeWithText(text(R.string.process_unlock_requests) + "（1）").assertExists()
        click("小明")
        waitFor(text(R.string.requested_minutes, 20))
        compose.onNodeWithText(text(R.string.save_policy)).assertExists()
    }

    @Test
    fun parentWithoutAPasswordSetsOneFromTheMeTab() {
        family("parent")
        start()
        click(text(R.string.tab_me))
        click("家长密码")
        waitFor(text(R.string.password_not_set))
    }

    @Test
    fun childSeesItsRulesAndAsksForMoreTime() {
        family("child")
        start()
        waitFor(text(R.string.daily_limit) + "：" + text(R.string.minutes_format, 120))
        for (sent in 1..3) {
            click(text(R.string.submit_unlock_request))
            compose.awaitUntil { backend.backend.unlockRequests.size == sent }
        }
        waitFor(text(R.string.request_sent))
        // a fourth within the hour is over the backend's limit
        click(text(R.string.submit_unlock_request))
        waitFor(text(R.string.unlock_rate_limited, 3, 60))
        assertTrue(backend.backend.unlockRequests.size == 3)
    }

    @Test
    fun childHomeShowsLockedWhenTheParentsSelectionIsUsedUp() {
        val (_, _, childId) = family("child")
        backend.backend.devices.getValue(childId).apply {
            selection = JsonParser.parseString("""{"packages":["com.game","com.video"]}""")
            policy.addProperty("dailyLimitMinutes", 3)
        }
        // The usage snapshot is written before launch, so the home page starts from time already
        // used against the 3-minute limit.
        runBlocking { prefs.setUsageSnapshot(300, "") }
        start()
        waitFor(text(R.string.unlock_status_locked))
    }

    @Test
    fun fiveTapsOnTheHeaderShowTheDiagnostics() {
        family("parent")
        start()
        waitFor(text(R.string.app_name))
        // Five taps on the header title open the diagnostics.
        repeat(5) { compose.onNodeWithText(text(R.string.app_name)).performClick() }
        // Matches by substring because the role line is part of a longer diagnostics text.
        waitFor("设备角色：家长设备", substring = true)
    }

    @Test
    fun anUpdateFromTheStoreStartsItsFlow() {
        // The fake store reports a version one above this build. AppUpdate.check should therefore
        // start a flexible update flow, which on the fake shows its confirmation dialog.
        val store = FakeAppUpdateManager(backend.context).apply { setUpdateAvailable(BuildConfig.VERSION_CODE + 1) }
        AppUpdate.managerFor = { store }
        start()
        // The check runs in a coroutine after launch, so the dialog is polled for.
        compose.awaitUntil { store.isConfirmationDialogVisible }
        store.userAcceptsUpdate()
        store.downloadStarts()
        // downloadStarts makes the fake report DOWNLOADING to the registered listener, which shows
        // the update_downloading toast once.
        compose.awaitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.update_downloading) }
    }
}
