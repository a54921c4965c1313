/*
 * Cleans recognized speech before parsing: trims it, then replaces every occurrence of each key in
 * map order, so a later pair also rewrites an earlier pair's output.
 */
package com.peldarix.screentimeguardian.domain

/** Trims recognized text and replaces common misrecognitions. */
internal object VoicePreprocessor {
    private val defaultReplaceMap = mapOf(
        "锁住" to "锁定",
        "锁主" to "锁定",
        "都因" to "抖音",
        "斗音" to "抖音",
        "维信" to "微信",
    )

    fun normalize(text: String, replaceMap: Map<String, String> = defaultReplaceMap): String {
        var t = text.trim()
        for ((from, to) in replaceMap) {
            t = t.replace(from, to)
        }
        return t
    }
}
