/*
 * Names the five intents a parsed voice command can express.
 */
package com.peldarix.screentimeguardian.domain

/**
 * Parsed voice intent.
 */
internal enum class VoiceIntent {
    LOCK_KID_NOW,
    LOCK_APP,
    ALLOW_TIME,
    FOCUS_MODE,
    UNLOCK,
}
