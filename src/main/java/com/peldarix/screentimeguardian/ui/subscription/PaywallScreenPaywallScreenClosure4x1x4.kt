package com.peldarix.screentimeguardian.ui.subscription

/**
 * No-op click handler; tapping does nothing.
 */
internal object PaywallScreenPaywallScreenClosure4x1x4 : () -> Unit {
    override fun invoke() {
    }
}
