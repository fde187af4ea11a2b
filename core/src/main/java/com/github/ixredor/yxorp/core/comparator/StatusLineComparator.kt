/*
 * Two status lines match when their codes are equal and their protocol names agree, so HTTP/1.0
 * matches HTTP/1.1 and reason phrases are ignored.
 */
package com.github.ixredor.yxorp.core.comparator

import org.apache.http.StatusLine

class StatusLineComparator : BiFunctionComparator<StatusLine>() {
    override fun apply(control: StatusLine, candidate: StatusLine): Boolean {
        return control.statusCode == candidate.statusCode &&
                control.protocolVersion.isComparable(candidate.protocolVersion)

    }
}
