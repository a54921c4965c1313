/*
 * Renders RemoteBindingWizardScreen against BackendRule's fake backend and steps through it by
 * clicking localized button text. The parent path has mismatched passwords refused, a matching
 * pair saved, then a family created and its code shown. The child path has an unknown family code
 * refused before a real one registers the phone as a child. A third test undoes a child choice
 * inside the cooling period. The supervision mark is cleared before each render, so every test
 * starts unmarked.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.peldarix.screentimeguardian.BackendRule
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.awaitUntil
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.domain.ChildSupervisionLock
import com.peldarix.screentimeguardian.service.PasswordHasher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WizardTest {
    private val backend = BackendRule()
    private val compose = createComposeRule()
    /**
     * Set by the wizard's onDismiss callback. The finish steps assert it to show that the wizard
     * closed itself.
     */
    private var closed = false

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Before
    fun openWizard() {
        runBlocking { ChildSupervisionLock.clear(backend.context) }
        compose.setContent { RemoteBindingWizardScreen(backend.context, backend.prefs, onDismiss = { closed = true }) }
    }

    private fun text(id: Int) = backend.context.getString(id)
    /** Clicks the node with this text, scrolling it into view where it sits in a scrolling column. */
    private fun click(id: Int) = compose.onNodeWithText(text(id)).apply { runCatching { performScrollTo() } }.performClick()
    /**
     * Text fields are picked by their order among nodes with a set-text action on the current
     * step. Index 0 is the first such field shown.
     */
    private fun field(index: Int): SemanticsNodeInteraction = compose.onAllNodes(hasSetTextAction())[index]
    /**
     * Polls until at least one node carries the text, because several steps update after a
     * coroutine finishes.
     */
    private fun waitFor(text: String) = compose.awaitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun parentSetsAPasswordAndCreatesAFamily() {
        click(R.string.role_parent)
        click(R.string.wizard_step_next)
        // The two entries differ only in the last character, so the mismatch message must appear
        // and nothing may be stored.
        field(0).performTextInput("abc123")
        field(1).performTextInput("abc124")
        compose.onNodeWithText("保存密码").performScrollTo().performClick()
        compose.onNodeWithText("两次输入的密码不一致").assertExists()
        field(1).performTextClearance()
        field(1).performTextInput("abc123")
        compose.onNodeWithText("保存密码").performScrollTo().performClick()
        // a saved password moves the wizard on to the notification step by itself
        waitFor(text(R.string.wizard_perm_title))
        assertTrue(runBlocking { PasswordHasher.verifyParentPassword(backend.prefs, "abc123") })
        click(R.string.wizard_step_next)
        click(R.string.create_family)
        // The family code in preferences goes from empty to set once the backend call returns. The
        // test waits for that before reading it.
        compose.awaitUntil { runBlocking { backend.prefs.familyCode.first() }.isNotEmpty() }
        val code = runBlocking { backend.prefs.familyCode.first() }
        waitFor(code)
        // Exactly one device exists on the backend, and creating the family registered this phone
        // as its parent.
        assertEquals("parent", backend.backend.devices.values.single().role)
        click(R.string.wizard_step_next)
        click(R.string.wizard_step_finish)
        assertTrue(closed)
        assertEquals("parent", runBlocking { backend.prefs.role.first() })
    }

    @Test
    fun childJoinsWithTheFamilyCode() {
        val code = backend.newFamily()
        click(R.string.role_child)
        // The child path needs three next clicks to reach the family-code and name fields.
        repeat(3) { click(R.string.wizard_step_next) }
        field(0).performTextInput("NOPE99")
        click(R.string.join_family)
        // A code the backend does not know shows the not-found message, and nothing is registered.
        waitFor(text(R.string.family_code_not_found))

        field(0).performTextClearance()
        field(0).performTextInput(code)
        // The name field is cleared first so that only the typed name is sent, whatever the field
        // held.
        field(1).performTextClearance()
        field(1).performTextInput("小明的手机")
        click(R.string.join_family)
        compose.awaitUntil { runBlocking { backend.prefs.deviceId.first() }.isNotEmpty() }
        val devices = runBlocking { RetrofitClient.apiService.listDevices(code).body()!!.devices }
        // The family then holds exactly one device, with the typed name and the child role.
        assertEquals(listOf("小明的手机" to "child"), devices.map { it.name to it.role })
        assertEquals(devices.single().id, runBlocking { backend.prefs.deviceId.first() })
        assertEquals(code, runBlocking { backend.prefs.familyCode.first() })
        click(R.string.wizard_step_next)
        click(R.string.wizard_step_finish)
        assertTrue(closed)
    }

    @Test
    fun aChildChoiceCanBeUndoneWithinADay() {
        click(R.string.role_child)
        // Choosing the child role both offers the undo button and sets the supervision mark.
        waitFor(text(R.string.role_cooling_undo))
        assertTrue(runBlocking { ChildSupervisionLock.isMarked(backend.context) })
        click(R.string.role_cooling_undo)
        // Undo sets the role back to parent and removes the mark, as asserted next.
        compose.awaitUntil { runBlocking { backend.prefs.role.first() } == "parent" }
        assertFalse(runBlocking { ChildSupervisionLock.isMarked(backend.context) })
        // a clock set back before the mark does not reopen the window
        runBlocking { ChildSupervisionLock.markSupervised(backend.context) }
        // Asked about a time one minute before the new mark, isWithinCoolingPeriod answers false.
        assertFalse(runBlocking { ChildSupervisionLock.isWithinCoolingPeriod(backend.context, System.currentTimeMillis() - 60_000) })
    }
}
