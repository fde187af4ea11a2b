/*
 * Compares header arrays as maps keyed by name, checking each name in both directions through
 * HeaderComparator.
 */
package com.github.ixredor.yxorp.core.comparator

import org.apache.http.Header

class HeadersComparator : BiFunctionComparator<Array<Header>>() {
    val headerComparator = HeaderComparator()

    override fun apply(control: Array<Header>, candidate: Array<Header>): Boolean {
        // toMap keeps the last header for a repeated name, so only that header's value is
        // compared.
        val controlMap = control.map { it.name to it }.toMap()
        val candidateMap = candidate.map { it.name to it }.toMap()
        val differences = controlMap.filter { (key, header) -> !headerComparator.apply(header, candidateMap.get(key)) }
        if (differences.isEmpty()) {
            // Runs only when every control header matched, so it can now fail only on names the
            // control lacks.
            val reverseDifferences = candidateMap.filter { (key,header) -> !headerComparator.apply(controlMap.get(key), header) }
            return reverseDifferences.isEmpty()
        }
        return false
    }
}
