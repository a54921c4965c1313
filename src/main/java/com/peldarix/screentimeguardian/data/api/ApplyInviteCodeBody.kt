/*
 * JSON body that pairs a family code with the invite code to apply.
 */
package com.peldarix.screentimeguardian.data.api

data class ApplyInviteCodeBody(
    val familyCode: String,
    val inviteCode: String,
)
