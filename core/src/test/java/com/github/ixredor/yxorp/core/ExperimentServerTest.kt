/*
 * Tests ExperimentServer end to end with three Jetty servers on free ports: a control, a candidate
 * and the experiment server in front of them. Every request sent to the experiment server must
 * reach both sides with the same method, path, query and body. The client must get back the
 * control's status and body. Each Side handler logs what it received so the two logs can be
 * compared. After that, stopping the control shows the error answer the server gives when the
 * control cannot be reached.
 */
package com.github.ixredor.yxorp.core

import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.eclipse.jetty.server.Request
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.handler.AbstractHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ExperimentServerTest {

    /** A control or candidate that records each request and answers with its own name. */
    private class Side(val name: String) : AbstractHandler() {
        /**
         * Holds one entry per request, in arrival order.
         */
        val seen = mutableListOf<String>()
        var host: String? = null

        override fun handle(target: String, baseRequest: Request, request: HttpServletRequest, response: HttpServletResponse) {
            // An entry joins the method, target, query and body with spaces. A missing query
            // string prints as null, and an empty body leaves a trailing space, as in "HEAD /items
            // null ".
            seen.add("${request.method} $target ${request.queryString} ${request.inputStream.readBytes().toString(Charsets.UTF_8)}")
            host = request.getHeader("Host")
            // /empty answers 204 with no body. Every other path answers 201 and writes the side's
            // name and method, so the client can tell whose answer it got.
            response.status = if (target == "/empty") 204 else 201
            if (target != "/empty") response.writer.print("$name ${request.method}")
            // Marks the request handled so Jetty does not answer 404 on its own.
            baseRequest.isHandled = true
        }
    }

    private fun freePort() = ServerSocket(0).use { it.localPort }

    private fun call(port: Int, method: String, path: String, body: String? = null): Pair<Int, String> {
        val connection = URL("http://localhost:$port$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection throws from inputStream when the status is 400 or above, so the body
        // is read from errorStream instead. A null errorStream becomes an empty string.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to (stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: "")
    }

    @Test
    fun `relays each request to both sides and answers with the control`() {
        val control = Side("control")
        val candidate = Side("candidate")
        val controlServer = Server(freePort()).apply { handler = control; start() }
        val candidateServer = Server(freePort()).apply { handler = candidate; start() }
        val port = freePort()
        // Jetty's URI ends with a slash, which is trimmed so each base URL ends at the port.
        val server = ExperimentServer.create(port, controlServer.uri.toString().trimEnd('/'), candidateServer.uri.toString().trimEnd('/'))
        server.start()
        try {
            assertEquals(201 to "control GET", call(port, "GET", "/items?q=1"))
            assertEquals(201 to "control POST", call(port, "POST", "/items", """{"a":1}"""))
            // HEAD still reaches the control and returns its 201, but no body comes back.
            assertEquals(201 to "", call(port, "HEAD", "/items"))
            assertEquals(204 to "", call(port, "GET", "/empty"))
            val expected = listOf("GET /items q=1 ", """POST /items null {"a":1}""", "HEAD /items null ", "GET /empty null ")
            assertEquals(expected, control.seen)
            assertEquals(expected, candidate.seen)
            // The control sees its own host and port in the Host header, not the experiment
            // server's.
            assertEquals(controlServer.uri.authority, control.host)

            controlServer.stop()
            // With the control stopped, the experiment server answers 500 with this fixed text.
            assertEquals(500 to "Something went wrong with experiment\n", call(port, "GET", "/items"))
        } finally {
            server.stop()
            controlServer.stop()
            candidateServer.stop()
        }
    }
}
