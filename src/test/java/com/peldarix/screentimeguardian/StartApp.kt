package com.peldarix.screentimeguardian

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The README's start command, not part of the test run: Robolectric, as the host, creates
 * ScreenTimeGuardianApp and MainActivity with the base-URL setting pointed at the backend stand-in
 * (started in-process), for the role given as `-Drole=parent|child` (none: a new phone), and prints
 * the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val backend = BackendRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun start() {
        val role = System.getProperty("role").orEmpty()
        if (role == "parent" || role == "child") {
            val code = backend.newFamily()
            val parentId = backend.register(code, "parent", "Parent phone")
            val childId = backend.register(code, "child", "Child phone")
            runBlocking {
                backend.prefs.setRole(role)
                backend.prefs.setFamilyCode(code)
                backend.prefs.setDeviceId(if (role == "parent") parentId else childId)
            }
        }
        // a phone on the internet (Robolectric's network has no internet capability of its own)
        val connectivity = backend.context.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        val shown = { compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes() }
        compose.awaitUntil { shown().size > 1 }
        // give the screen's first backend calls time to answer
        runCatching { compose.awaitUntil(3_000) { false } }
        val texts = shown().flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }
        println("=== Screen Time Guardian, role '${role.ifEmpty { "none" }}', backend ${backend.backend.baseUrl}")
        texts.filter { it.isNotBlank() }.forEach { println("  $it") }
        scenario.close()
    }
}
