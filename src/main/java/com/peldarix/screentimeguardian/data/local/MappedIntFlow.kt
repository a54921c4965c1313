package com.peldarix.screentimeguardian.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * upstream の各値を MappedIntCollector で Int に変換して emit する Flow 実装。
 */
internal class MappedIntFlow(private val upstream: Flow<Long>) : Flow<Int> {
    /**
     * Each collect call wraps the downstream collector afresh, so the flow stays cold and holds no
     * state between collectors.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(MappedIntCollector(collector))
    }
}
