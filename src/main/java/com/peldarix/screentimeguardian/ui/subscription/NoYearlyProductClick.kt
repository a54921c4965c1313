/*
 * A click handler whose invocation does nothing at all.
 */
package com.peldarix.screentimeguardian.ui.subscription

internal object NoYearlyProductClick : () -> Unit {
    override fun invoke() {
    }
}
