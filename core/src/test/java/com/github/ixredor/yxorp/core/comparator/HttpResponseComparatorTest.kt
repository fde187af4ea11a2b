/*
 * Sets out the rules HttpResponseComparator uses to call two Apache HttpClient responses a match.
 * The status codes must be equal, HTTP/1.1 and HTTP/1.0 count as the same protocol, and both sides
 * must carry the same headers with the same values.
 */
package com.github.ixredor.yxorp.core.comparator

import org.apache.http.HttpResponse
import org.apache.http.HttpVersion
import org.apache.http.message.BasicHttpResponse
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HttpResponseComparatorTest {

    private val comparator = HttpResponseComparator()

    /**
     * Builds a response with an empty reason phrase, so only status, version and headers vary
     * between cases.
     */
    private fun response(status: Int, version: HttpVersion, vararg headers: Pair<String, String>): HttpResponse =
        BasicHttpResponse(version, status, "").apply { headers.forEach { (name, value) -> addHeader(name, value) } }

    @Test
    fun `matches on status code, comparable protocol and every header`() {
        val type = "Content-Type" to "text/plain"
        assertTrue(comparator.apply(response(200, HttpVersion.HTTP_1_1, type), response(200, HttpVersion.HTTP_1_1, type)))
        assertTrue(comparator.apply(response(200, HttpVersion.HTTP_1_1, type), response(200, HttpVersion.HTTP_1_0, type)))
        assertFalse(comparator.apply(response(200, HttpVersion.HTTP_1_1, type), response(404, HttpVersion.HTTP_1_1, type)))
        // A header missing from either side is a mismatch, as here and on the next line, so the
        // header check runs in both directions.
        assertFalse(comparator.apply(response(200, HttpVersion.HTTP_1_1, type), response(200, HttpVersion.HTTP_1_1)))
        assertFalse(comparator.apply(response(200, HttpVersion.HTTP_1_1), response(200, HttpVersion.HTTP_1_1, type)))
        // The same header name with a different value is also a mismatch.
        assertFalse(comparator.apply(response(200, HttpVersion.HTTP_1_1, type), response(200, HttpVersion.HTTP_1_1, "Content-Type" to "text/html")))
    }
}
