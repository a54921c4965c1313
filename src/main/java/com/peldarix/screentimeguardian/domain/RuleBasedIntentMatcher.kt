package com.peldarix.screentimeguardian.domain

/**
 * Rule-based voice intent matching.
 */
internal object RuleBasedIntentMatcher {

    /**
     * The first matching rule wins, so the order sets priority. Text with both a lock word and an
     * unlock word maps to LOCK_APP, and device phrases override everything.
     */
    fun match(text: String): VoiceIntent? {
        if (text.contains("孩子手机") || text.contains("孩子的手机") || text.contains("孩子设备")) {
            return VoiceIntent.LOCK_KID_NOW
        }
        if (text.contains("锁定") || text.contains("禁止") || text.contains("关闭") || text.contains("lock kid")) {
            return VoiceIntent.LOCK_APP
        }
        if (text.contains("再玩") || text.contains("允许") || text.contains("增加")) {
            return VoiceIntent.ALLOW_TIME
        }
        if (text.contains("专注") || text.contains("学习模式") || text.contains("学习时间")) {
            return VoiceIntent.FOCUS_MODE
        }
        if (text.contains("解除") || text.contains("恢复") || text.contains("解锁") || text.contains("unlock")) {
            return VoiceIntent.UNLOCK
        }
        // Null means no rule matched.
        return null
    }
}
