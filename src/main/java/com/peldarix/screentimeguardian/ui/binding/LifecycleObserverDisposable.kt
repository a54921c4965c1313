/*
 * Removes a lifecycle observer when a Compose disposable effect ends, so an observer added inside
 * that effect does not outlive the composition.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
