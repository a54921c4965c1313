package com.peldarix.screentimeguardian.ui.home

/** Shared no-op click handler. */
internal object EmptyClick : () -> Unit {
    /**
     * A single shared instance, so callers can pass it without allocating handlers.
     */
    override fun invoke() {
        // Intentionally empty.
    }
}
