package com.peldarix.screentimeguardian.domain

/** Orders strings by length, longest first. */
class LongestNameFirstComparator : Comparator<String> {
    /**
     * The arguments are swapped to sort longest first; equal lengths compare as 0 and keep their
     * order under a stable sort.
     */
    override fun compare(a: String, b: String): Int =
        compareValues(b.length, a.length)
}
