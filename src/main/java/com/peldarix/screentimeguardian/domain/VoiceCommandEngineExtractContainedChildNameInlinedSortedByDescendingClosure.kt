package com.peldarix.screentimeguardian.domain

/** Orders strings by length, longest first. */
class VoiceCommandEngineExtractContainedChildNameInlinedSortedByDescendingClosure<T> : Comparator<T> {
    /**
     * Casts throw ClassCastException for non-String elements; longer names sort first.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as String).length, (a as String).length)
}
