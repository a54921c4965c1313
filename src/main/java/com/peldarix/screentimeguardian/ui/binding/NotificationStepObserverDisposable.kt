/*
 * Removes the given observer from the owner's lifecycle when the surrounding effect is disposed.
 * After that, the observer receives no further lifecycle events.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class NotificationStepObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
