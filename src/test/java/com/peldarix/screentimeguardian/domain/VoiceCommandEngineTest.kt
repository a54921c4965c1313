/*
 * Checks that VoiceCommandEngine.parseDetailed turns spoken Chinese phrases into Command values: a
 * whole-phone lock, a per-app lock, unlock, focus mode and extra time. It also checks that a
 * listed child name is split off as the target device, and that blank or unrelated speech gives
 * null.
 */
package com.peldarix.screentimeguardian.domain

import com.peldarix.screentimeguardian.domain.VoiceCommandEngine.Command
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VoiceCommandEngineTest {
    @Test
    fun speechBecomesCommands() {
        assertEquals(Command.LockNow, VoiceCommandEngine.parseDetailed("锁定孩子手机")!!.command)
        // misheard words are normalised first
        assertEquals(Command.LockApp("抖音"), VoiceCommandEngine.parseDetailed("锁住都因")!!.command)
        // Three unlock wordings: the bare verb, a longer synonym, and the verb with a target. All
        // must map to the same Unlock command.
        assertEquals(Command.Unlock, VoiceCommandEngine.parseDetailed("解锁")!!.command)
        assertEquals(Command.Unlock, VoiceCommandEngine.parseDetailed("解除锁定")!!.command)
        assertEquals(Command.Unlock, VoiceCommandEngine.parseDetailed("解锁孩子手机")!!.command)
        assertEquals(Command.FocusMode, VoiceCommandEngine.parseDetailed("开启学习模式")!!.command)
        // minutes are capped at 180
        assertEquals(Command.AllowTime(180), VoiceCommandEngine.parseDetailed("再玩 500 分钟")!!.command)
    }

    @Test
    fun aKnownChildNameTurnsALockIntoADeviceLock() {
        // Both a one-character name and a longer name that begins with it are known. The expected
        // childDeviceName is the longer one, so the shorter prefix must not be taken as the match.
        val parsed = VoiceCommandEngine.parseDetailed("锁定小明", listOf("小", "小明"))!!
        assertEquals(Command.LockNow, parsed.command)
        assertEquals("小明", parsed.childDeviceName)
        // When the name is followed by the possessive particle and an app, the app name becomes
        // the LockApp argument. The child name does not end up in the app name.
        val withApp = VoiceCommandEngine.parseDetailed("锁定小明的微信", listOf("小明"))!!
        assertEquals(Command.LockApp("微信"), withApp.command)
    }

    @Test
    fun nothingUsableGivesNullOrUnknown() {
        // Input of only spaces yields no result at all, not an Unknown command.
        assertNull(VoiceCommandEngine.parseDetailed("   "))
        // A sentence about the weather matches no command and also gives null.
        assertNull(VoiceCommandEngine.parseDetailed("今天天气不错"))
        // A request for more play time without a number of minutes is not null. It gives
        // Command.Unknown, so callers can tell it from unrelated speech.
        assertEquals(Command.Unknown, VoiceCommandEngine.parseDetailed("允许再玩一会")!!.command)
    }
}
