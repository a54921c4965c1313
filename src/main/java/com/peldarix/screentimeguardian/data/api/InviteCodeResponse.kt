/*
 * Wraps a single non-null invite code string.
 */
package com.peldarix.screentimeguardian.data.api

data class InviteCodeResponse(val inviteCode: String)
