/*
 * Keeps one process-wide SoundPool with every SoundType preloaded and plays a type only while the
 * last seen sound-feedback preference is true. init is synchronized and runs once; play calls it
 * first, so the pool exists before any play. The enabled flag starts false and is set by a
 * coroutine collecting the preference, so a play straight after the first init stays silent until
 * that first value arrives.
 */
package com.peldarix.screentimeguardian.service

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Short sounds for lock, unlock and unlock requests, played only while the sound-feedback setting
 * is on.
 */
object SoundFeedbackService {
    enum class SoundType(val rawRes: Int) {
        CHILD_LOCKED(R.raw.child_locked),
        CHILD_UNLOCK_SUCCESS(R.raw.child_unlock_success),
        REQUEST_SENT(R.raw.shenqing),
        REQUEST_RECEIVED(R.raw.shoudaoshenqing),
    }

    private var soundPool: SoundPool? = null
    private val soundIds = mutableMapOf<SoundType, Int>()
    /**
     * Volatile because it is written from the IO coroutine and read by play on the caller's
     * thread.
     */
    @Volatile private var enabled = false

    /** Loads the sounds once and follows the setting from then on. */
    @Synchronized
    fun init(context: Context) {
        // Guard that makes repeat calls from play cheap; the pool, sound ids and the collecting
        // coroutine are set up once.
        if (soundPool != null) return
        val pool = SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
            .build()
        // Loads use the application context so the pool never holds on to an activity.
        SoundType.values().forEach { soundIds[it] = pool.load(context.applicationContext, it.rawRes, 1) }
        soundPool = pool
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            AppPreferences(context.applicationContext).soundFeedbackEnabled.collect { enabled = it }
        }
    }

    fun play(context: Context, type: SoundType) {
        init(context)
        if (!enabled) return
        // A type without a loaded id plays nothing; volume 1, priority 1, no loop, normal rate.
        soundIds[type]?.let { soundPool?.play(it, 1f, 1f, 1, 0, 1f) }
    }
}
