/*
 * Pulls a known app name and a minute count out of free text using only substring and digit
 * search; the two functions work independently.
 */
package com.peldarix.screentimeguardian.domain

/**
 * 自然言語パーサー
 * テキストからアプリ名・分数を抽出する
 */
internal object NLPParser {

    private val knownApps = listOf(
        "抖音", "微信", "QQ", "游戏", "小红书", "微博",
        "哔哩哔哩", "B站", "YouTube", "TikTok", "Instagram",
        "王者荣耀", "和平精英", "原神", "快手", "拼多多",
        "淘宝", "京东", "支付宝", "百度", "高德",
    )

    /**
     * テキストから既知のアプリ名を抽出する
     * @return マッチしたアプリ名。見つからない場合は null
     */
    fun extractAppName(text: String): String? {
        // Names are checked in list order and the first one contained in the text wins, so a text
        // with two apps gives the one listed earlier.
        knownApps.forEach { app ->
            if (text.contains(app)) return app
        }
        return null
    }

    /**
     * テキストから制限分数を抽出する（数字部分を取得、最大180分）
     * @return 分数。見つからない場合は null
     */
    fun extractMinutes(text: String): Int? {
        // Only the first run of digits is used. A number too large for Int gives null, and other
        // values are capped at 180; for example, 300 returns 180.
        val match = Regex("\\d+").find(text) ?: return null
        return match.value.toIntOrNull()?.coerceAtMost(180)
    }
}
