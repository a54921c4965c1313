package com.peldarix.screentimeguardian.service

import com.peldarix.screentimeguardian.service.ForegroundTimeline.Event
import com.peldarix.screentimeguardian.service.ForegroundTimeline.Kind.PAUSE
import com.peldarix.screentimeguardian.service.ForegroundTimeline.Kind.RESUME
import org.junit.Assert.assertEquals
import org.junit.Test

class ForegroundTimelineTest {
    private val game = "com.game"

    @Test
    fun countsControlledForegroundTimeClampedToTheWindow() {
        val events = listOf(
            Event(game, RESUME, 500),          // opened before the window
            Event("com.other", RESUME, 1_500),
            Event(game, PAUSE, 3_000),         // 1000..3000 = 2 s
            Event(game, RESUME, 4_000),
            Event(game, RESUME, 4_500),        // second activity of the same app
            Event(game, PAUSE, 5_000),         // still one open
            Event(game, PAUSE, 6_000),         // 4000..6000 = 2 s
            Event(game, RESUME, 9_000),        // still open at the end: 9000..10000 = 1 s
        )
        // 2 + 2 + 1 = 5 seconds, and the overlapping second resume is not counted twice.
        assertEquals(5, ForegroundTimeline.usageSeconds(events, setOf(game), 1_000, 10_000))
        // An empty controlled set counts nothing.
        assertEquals(0, ForegroundTimeline.usageSeconds(events, emptySet(), 1_000, 10_000))
        // The last event is the resume at 9000, so that app is the one in front.
        assertEquals("com.game", ForegroundTimeline.lastForeground(events))
    }

    @Test
    fun aPauseBeforeTheWindowDropsTheEarlierResume() {
        // The pause at 200 closes the resume at 100 before the window opens.
        val events = listOf(Event(game, RESUME, 100), Event(game, PAUSE, 200), Event(game, PAUSE, 2_000))
        // the app was known to be in the background, so the later pause adds nothing
        assertEquals(0, ForegroundTimeline.usageSeconds(events, setOf(game), 1_000, 5_000))
        // a pause with nothing before it counts from the window start, once
        val lone = listOf(Event(game, PAUSE, 2_000), Event(game, PAUSE, 3_000))
        // The first lone pause counts 1000..2000 = 1 s, and the second adds nothing.
        assertEquals(1, ForegroundTimeline.usageSeconds(lone, setOf(game), 1_000, 5_000))
    }
}
