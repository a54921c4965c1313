package com.peldarix.screentimeguardian

/** Backend base URL. */
object BackendConfig {
    const val defaultBaseURL = "https://api.backend.example"

    /**
     * Always returns defaultBaseURL; callers read this getter rather than the constant directly.
     */
    val currentBaseURL: String
        get() = defaultBaseURL
}
