package com.peldarix.screentimeguardian.domain

/**
 * Rule-based voice intent matching.
 */
internal object RuleBasedIntentMatcher {

    /**
     * The first matching rule wins, so the order sets priority. A release phrase ("解除锁定",
     * "解锁孩子手机") is never a lock; otherwise device phrases override everything.
     */
    fun match(text: String): VoiceIntent? {
        val release = text.contains("解除") || text.contains("解锁") || text.contains("unlock")
        if (!release && (text.contains("孩子手机") || text.contains("孩子的手机") || text.contains("孩子设备"))) {
            return VoiceIntent.LOCK_KID_NOW
        }
        if (!release && (text.contains("锁定") || text.contains("禁止") || text.contains("关闭") || text.contains("lock kid"))) {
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
