/*
 * Two headers match when their names and values are equal, or when both are null.
 */
package com.github.ixredor.yxorp.core.comparator

import org.apache.http.Header

class HeaderComparator : BiFunctionComparator<Header?>() {
    override fun apply(control: Header?, candidate: Header?): Boolean {
        // A null on exactly one side is a mismatch.
        return if (control != null && candidate != null) {
            control.name == candidate.name &&
                    control.value == candidate.value
        } else if (control == null && candidate == null) {
            true
        } else {
            false
        }
    }
}
