/*
 * Decides whether two responses match: both null matches and one null does not; otherwise status
 * lines are compared, and headers are compared only if the status lines agree. Bodies are never
 * examined.
 */
package com.github.ixredor.yxorp.core.comparator

import org.apache.http.HttpResponse

class HttpResponseComparator : BiFunctionComparator<HttpResponse?>() {
    val statusLineComparator = StatusLineComparator()
    val headersComparator = HeadersComparator()
    override fun apply(control: HttpResponse?, candidate: HttpResponse?): Boolean = if (control != null && candidate != null) {
        val controlStatusLine = control.statusLine
        val candidateStatusLine = candidate.statusLine
        if (statusLineComparator.apply(controlStatusLine, candidateStatusLine)) {
            headersComparator.apply(control.allHeaders, candidate.allHeaders)
        } else {
            false
        }
    } else control == null && candidate == null
}
