package com.peldarix.screentimeguardian.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each upstream value to the size of the set it holds. */
class SetSizeFlow(private val upstream: Flow<Any?>) : Flow<Int> {

    /**
     * Example: setOf("a", "b") emits 2, while a String or null emits 0.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Int>) {
        // A value that is not a Set, including null, counts as an empty set, so the flow emits 0
        // instead of failing.
        upstream.collect { raw ->
            collector.emit((raw as? Set<*> ?: emptySet<Any>()).size)
        }
    }
}
