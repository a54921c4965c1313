/*
 * Checks PasswordHasher against a cleared AppPreferences. With nothing stored even an empty
 * password fails, and hashing the same password twice gives different hashes. Once hash, salt and
 * version are stored, only the original password verifies.
 */
package com.peldarix.screentimeguardian.service

import android.app.Application
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PasswordHasherTest {
    @Test
    fun aStoredPasswordVerifiesAndNothingElseDoes() = runBlocking {
        val prefs = AppPreferences(RuntimeEnvironment.getApplication())
        // Preferences persist across tests in the same application, so they are wiped before
        // asserting that nothing verifies.
        prefs.clearAll()
        assertFalse(PasswordHasher.verifyParentPassword(prefs, ""))
        // hashPassword returns hash, salt and version together, and all three are stored so
        // verification can redo the same derivation.
        val (hash, salt, version) = PasswordHasher.hashPassword("secret1")
        assertNotEquals(hash, PasswordHasher.hashPassword("secret1").first) // salted
        prefs.setParentPassword(hash, salt, version)
        assertTrue(PasswordHasher.verifyParentPassword(prefs, "secret1"))
        assertFalse(PasswordHasher.verifyParentPassword(prefs, "secret2"))
    }
}
