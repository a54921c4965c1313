/*
 * Holds one feedback submission: platform, category and content are required, and the other five
 * fields may be null.
 */
package com.peldarix.screentimeguardian.data.api

data class FeedbackBody(
    val platform: String,
    val category: String,
    val content: String,
    val appVersion: String?,
    val osVersion: String?,
    val deviceId: String?,
    val familyId: String?,
    val contact: String?,
)
