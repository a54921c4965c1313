/*
 * Launches LockOverlayActivity on a child phone that a custom rule prepares with a known parent
 * password and a cached policy. Tests type into the overlay's single text field to try a local
 * unlock. One test checks that the failure count rises with each wrong entry and that the fifth
 * stores a lock-out that refuses even the right password. The other checks that the right password
 * finishes the activity and writes a matching unlockUntil to both the cached policy and the
 * backend.
 */
package com.peldarix.screentimeguardian.ui.lock

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonParser
import com.peldarix.screentimeguardian.BackendRule
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.awaitUntil
import com.peldarix.screentimeguardian.domain.PolicyRepository
import com.peldarix.screentimeguardian.service.PasswordHasher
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

@RunWith(RobolectricTestRunner::class)
class LockOverlayTest {
    private val backend = BackendRule()
    /**
     * This rule launches the activity itself, so it sits innermost in the chain, after the child
     * setup.
     */
    private val compose = createAndroidComposeRule<LockOverlayActivity>()
    private var childId = ""

    /** A child phone with the parent password "secret1" and its policy cached; the overlay opens after. */
    private val childSetUp = object : org.junit.rules.ExternalResource() {
        override fun before() = runBlocking {
            childId = backend.register(backend.newFamily(), "child", "小明")
            backend.prefs.setRole("child")
            backend.prefs.setDeviceId(childId)
            val (hash, salt, version) = PasswordHasher.hashPassword("secret1")
            backend.prefs.setParentPassword(hash, salt, version)
            // Caches the backend's policy for this device in preferences, where the overlay and
            // the second test read it.
            PolicyRepository(backend.prefs).fetchAndStorePolicy(childId)
            // before() returns Unit, and runBlocking would otherwise return the value of the last
            // call.
            Unit
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(childSetUp).around(compose)

    private fun text(id: Int) = compose.activity.getString(id)

    private fun enterPassword(password: String) {
        compose.onNode(hasSetTextAction()).performTextInput(password)
        compose.onNodeWithText(text(R.string.unlock_locally_btn)).performClick()
    }

    @Test
    fun fiveWrongPasswordsLockTheLocalUnlockOut() {
        // With the seeded policy the overlay shows the time-limit reason.
        compose.onNodeWithText(text(R.string.lock_reason_time_limit)).assertExists()
        repeat(4) {
            enterPassword("wrong")
            // repeat's index is zero-based, so after entry it+1 the stored fail count must equal
            // it+1. That is 1 through 4 over the loop.
            compose.awaitUntil { runBlocking { backend.prefs.unlockFailCount.first() } == it + 1 }
        }
        compose.onNodeWithText(text(R.string.password_incorrect)).assertExists()
        enterPassword("wrong")
        // The fifth wrong entry stores a lock-out end time greater than zero.
        compose.awaitUntil { runBlocking { backend.prefs.unlockFailLockUntilMs.first() } > 0 }
        // the screen sets its message after the lock-out is stored
        compose.awaitUntil { compose.onAllNodesWithText(text(R.string.password_locked_out)).fetchSemanticsNodes().isNotEmpty() }
        // even the right password is refused while locked out
        enterPassword("secret1")
        compose.waitForIdle()
        // After the UI goes idle the activity is still not finishing, so the correct password was
        // refused.
        assertTrue(!compose.activity.isFinishing)
    }

    @Test
    fun theParentPasswordUnlocksForFifteenMinutes() {
        enterPassword("secret1")
        // A correct password finishes the overlay activity.
        compose.awaitUntil { compose.activity.isFinishing }
        val cached = runBlocking { backend.prefs.policyJson.first() }
        // The cached JSON holds the policy under a policy object, with unlockUntil as an ISO-8601
        // instant.
        val until = Instant.parse(JsonParser.parseString(cached).asJsonObject.getAsJsonObject("policy").get("unlockUntil").asString)
        val minutes = Duration.between(Instant.now(), until).toMinutes()
        // toMinutes truncates, so a 15-minute window read a moment later gives 14. An instant
        // ending at 23:59:59Z is also accepted.
        assertTrue("unlock for $minutes min", minutes in 14..15 || until.toString().endsWith("23:59:59Z"))
        // The backend holds the same instant string as the local cache.
        assertEquals(until.toString(), backend.backend.devices.getValue(childId).policy.get("unlockUntil").asString)
    }
}
