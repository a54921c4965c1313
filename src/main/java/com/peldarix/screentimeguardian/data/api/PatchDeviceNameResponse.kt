package com.peldarix.screentimeguardian.data.api

/**
 * The name the server stored, which callers prefer over the one they sent.
 */
data class PatchDeviceNameResponse(val name: String?)
