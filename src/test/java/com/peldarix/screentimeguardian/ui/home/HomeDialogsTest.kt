/*
 * Shows each home-screen dialog or screen alone in a compose rule backed by BackendRule, and
 * checks its effect on AppPreferences or the fake backend. The dialogs and screens cover password
 * verify and change, feedback checks and sending, a voice lock aimed by child name, the invite
 * code and reward total, two-tap account deletion and a password-gated family exit. Helpers find
 * controls by resource text, pick input fields by their order among set-text nodes, and poll until
 * expected text appears. Passwords are seeded by hashing straight into preferences rather than
 * through the UI.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.peldarix.screentimeguardian.BackendRule
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.awaitUntil
import com.peldarix.screentimeguardian.data.api.ApplyInviteCodeBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.service.PasswordHasher
import com.peldarix.screentimeguardian.ui.account.AccountDeletionScreen
import com.peldarix.screentimeguardian.ui.invite.InviteRewardScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeDialogsTest {
    private val backend = BackendRule()
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val prefs get() = backend.prefs
    private fun text(id: Int, vararg args: Any) = backend.context.getString(id, *args)
    /**
     * performScrollTo fails for nodes outside a scrolling container, so that failure is ignored
     * and the click still happens.
     */
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]
    private fun waitFor(text: String) = compose.awaitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** A dialog over the page it opens from, as the home screen shows it. */
    private fun show(dialog: @Composable () -> Unit) = compose.setContent { Box(Modifier.fillMaxSize()) { dialog() } }

    private fun setPassword(password: String) = runBlocking {
        val (hash, salt, version) = PasswordHasher.hashPassword(password)
        // Hash, salt and version are stored together, the same way the app's own password screens
        // save them.
        prefs.setParentPassword(hash, salt, version)
    }

    private fun verifies(password: String) = runBlocking { PasswordHasher.verifyParentPassword(prefs, password) }

    @Test
    fun verifyRefusesAWrongPasswordAndPassesTheRightOne() {
        setPassword("secret1")
        var verified = false
        show { VerifyPasswordDialog(backend.context, prefs, onDismiss = {}, onPasswordVerified = { verified = true }) }
        field(0).performTextInput("nope")
        click(text(R.string.confirm))
        // A wrong entry shows the incorrect-password message and leaves the callback unfired.
        waitFor(text(R.string.password_incorrect))
        assertFalse(verified)
        // Replacement rather than input is used here, because input would append to the wrong text
        // already in the field.
        field(0).performTextReplacement("secret1")
        click(text(R.string.confirm))
        compose.awaitUntil { verified }
    }

    @Test
    fun changedPasswordIsTheOneThatVerifies() {
        setPassword("secret1")
        show { ChangePasswordDialog(prefs, onDismiss = {}) }
        field(0).performTextInput("secret1")
        field(1).performTextInput("newpass9")
        // The new password and its confirmation differ, so the dialog must refuse before changing
        // anything.
        field(2).performTextInput("newpass8")
        click(text(R.string.confirm))
        compose.onNodeWithText("两次输入的新密码不一致").assertExists()
        field(2).performTextReplacement("newpass9")
        click(text(R.string.confirm))
        waitFor("家长密码已修改")
        assertTrue(verifies("newpass9"))
        // After the change the old password no longer verifies, so the stored hash was replaced
        // rather than added to.
        assertFalse(verifies("secret1"))
    }

    @Test
    fun feedbackIsCheckedThenSent() {
        val code = backend.newFamily()
        val id = backend.register(code, "parent", "爸爸的手机")
        var dismissed = false
        show { FeedbackDialog(role = "parent", deviceId = id, familyCode = code, onDismiss = { dismissed = true }) }
        // Submitting with an empty field shows the content-required message. The one-character
        // entry that follows is rejected as too short.
        click(text(R.string.feedback_submit))
        compose.onNodeWithText(text(R.string.feedback_content_required)).assertExists()
        field(0).performTextInput("慢")
        click(text(R.string.feedback_submit))
        compose.onNodeWithText(text(R.string.feedback_error_too_short)).assertExists()
        field(0).performTextReplacement("孩子端锁屏偶尔延迟")
        click(text(R.string.feedback_submit))
        // Valid content reaches the backend's feedback list. The platform field there is android
        // joined to the role passed in.
        compose.awaitUntil { backend.backend.feedbacks.isNotEmpty() }
        val sent = backend.backend.feedbacks.single()
        assertEquals("孩子端锁屏偶尔延迟", sent.get("content").asString)
        assertEquals("android_parent", sent.get("platform").asString)
        // the success line shows for 1.2 s before the dialog closes itself
        waitFor(text(R.string.feedback_success))
        // The main clock is moved past the success delay, and the wait below uses a longer
        // 5-second timeout for the self-dismiss.
        compose.mainClock.advanceTimeBy(1_500)
        compose.awaitUntil(5_000) { dismissed }
    }

    @Test
    fun aSpokenLockWithAChildsNameLocksThatChild() {
        val code = backend.newFamily()
        val parentId = backend.register(code, "parent", "爸爸的手机")
        val xiaoming = backend.register(code, "child", "小明")
        val xiaohong = backend.register(code, "child", "小红")
        // The dialog receives no family code as a parameter, so the code is put in preferences for
        // it to find the family's devices.
        runBlocking { prefs.setFamilyCode(code) }
        show { VoiceControlDialog(deviceId = parentId, preferences = prefs, isTrialActive = true, onDismiss = {}) }
        field(0).performTextInput("锁定小明的手机")
        // The IME action submits the typed phrase as a command, with no button click.
        field(0).performImeAction()
        waitFor(text(R.string.voice_success))
        assertTrue(backend.backend.devices.getValue(xiaoming).policy.get("forceLocked").asBoolean)
        // Only the child named in the phrase gets forceLocked. The other child's flag stays false.
        assertFalse(backend.backend.devices.getValue(xiaohong).policy.get("forceLocked").asBoolean)
        // naming no child of two goes to none, and never to this (parent) phone
        field(0).performTextReplacement("锁定孩子手机")
        field(0).performImeAction()
        waitFor(text(R.string.voice_error_generic))
        // With two children and none named, the generic error is shown and the parent phone's
        // forceLocked stays false.
        assertFalse(backend.backend.devices.getValue(parentId).policy.get("forceLocked").asBoolean)
    }

    @Test
    fun inviteCodeAndStatsAreShown() {
        val code = backend.newFamily()
        val inviteCode = backend.backend.families.getValue(code).inviteCode
        val friend = backend.newFamily()
        backend.register(friend, "child", "朋友家的孩子")
        // Another family applies the first family's invite code, which gives the stats screen a
        // reward to show.
        runBlocking { RetrofitClient.apiService.applyInviteCode(ApplyInviteCodeBody(friend, inviteCode)) }
        compose.setContent { InviteRewardScreen(prefs, code, "parent", onClose = {}) }
        waitFor(inviteCode)
        // The reward total is expected to read 7 through the format string.
        compose.onNodeWithText(text(R.string.invite_total_reward_format, 7)).assertExists()
        click(text(R.string.invite_copy))
        compose.onNodeWithText(text(R.string.invite_copied)).assertExists()
    }

    @Test
    fun accountDeletionTakesTwoTapsAndWipesThePhone() {
        val code = backend.newFamily()
        val id = backend.register(code, "parent", "爸爸的手机")
        runBlocking {
            prefs.setRole("parent")
            prefs.setDeviceId(id)
            prefs.setFamilyCode(code)
        }
        var deleted = false
        compose.setContent { AccountDeletionScreen(backend.context, prefs, onConfirmDeletion = { deleted = true }, onCancel = {}) }
        // The first tap only moves to a confirm step, so the deletion callback has not run yet.
        click(text(R.string.account_delete_next))
        assertFalse(deleted)
        click(text(R.string.account_delete_confirm))
        compose.awaitUntil { deleted }
        assertTrue(id !in backend.backend.devices)
        // After confirming, the device is gone from the backend, and deviceId and role in
        // preferences are both empty strings.
        assertEquals("" to "", runBlocking { prefs.deviceId.first() to prefs.role.first() })
    }

    @Test
    fun leavingTheFamilyNeedsTheParentPassword() {
        runBlocking {
            prefs.setRole("child")
            prefs.setFamilyCode("ABC123")
            prefs.setDeviceId("d1")
        }
        setPassword("secret1")
        var closed = false
        show { ExitFamilyDialog(backend.context, prefs, needsPassword = true, onDismiss = { closed = true }) }
        field(0).performTextInput("nope")
        click(text(R.string.confirm))
        waitFor(text(R.string.password_incorrect))
        // A wrong password leaves the family code in place.
        assertEquals("ABC123", runBlocking { prefs.familyCode.first() })
        field(0).performTextReplacement("secret1")
        click(text(R.string.confirm))
        compose.awaitUntil { closed }
        // Leaving with the right password empties both the family code and the stored parent
        // password hash.
        assertEquals("" to "", runBlocking { prefs.familyCode.first() to prefs.parentPasswordHash.first() })
    }
}
