/*
 * Drives the proxy REST endpoints through MockMvc inside a full Spring Boot context and checks
 * their effect on real sockets. Each test picks a free port, creates a proxy on it with a JSON
 * POST, then probes that port with a plain TCP connect to see whether the proxy is listening. The
 * first test takes one proxy through create, list, read, stop, start and delete, in that order,
 * because each step relies on the state the previous one left. The second test covers the error
 * statuses and the cross-origin headers.
 */
package com.github.ixredor.yxorp.api.controller

import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import org.hamcrest.Matchers.hasItem
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.http.MediaType
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.header
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

@SpringBootTest
@AutoConfigureMockMvc
class ProxyControllerTest(@Autowired val mockMvc: MockMvc) {

    /**
     * Binding port 0 lets the OS pick an unused port, and the socket is closed at once so the
     * proxy can bind that port next.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    /**
     * A refused TCP connect throws IOException, which counts as nothing listening; a successful
     * connect is closed straight away.
     */
    private fun listening(port: Int) = try {
        Socket("localhost", port).close()
        true
    } catch (e: IOException) {
        false
    }

    private fun create(port: Int, start: String = "") = mockMvc.perform(post("/proxy").contentType(MediaType.APPLICATION_JSON)
        .content("""{"port":$port,"controlUrl":"http://localhost:9001","candidateUrl":"http://localhost:9002"$start}"""))

    @Test
    fun `creates, lists, stops, starts and removes a proxy`() {
        val port = freePort()
        create(port).andExpect(status().isOk)
        assertTrue(listening(port))
        mockMvc.perform(get("/proxy")).andExpect(jsonPath("$[*].port", hasItem(port)))
        // When start is left out at creation, the stored proxy reports start as true and its port
        // is open.
        mockMvc.perform(get("/proxy/$port")).andExpect(jsonPath("$.port").value(port)).andExpect(jsonPath("$.start").value(true))

        // The action is a path segment on a GET. STOP closes the listening socket but keeps the
        // proxy registered, so START can reopen the same port.
        mockMvc.perform(get("/proxy/$port/STOP")).andExpect(jsonPath("$.port").value(port))
        assertFalse(listening(port))
        mockMvc.perform(get("/proxy/$port/START")).andExpect(status().isOk)
        assertTrue(listening(port))

        mockMvc.perform(delete("/proxy/$port")).andExpect(status().isOk)
        // After DELETE the proxy is gone from the registry and its port is closed.
        mockMvc.perform(get("/proxy/$port")).andExpect(status().isNotFound)
        assertFalse(listening(port))
    }

    @Test
    fun `answers errors and cross-origin calls`() {
        val port = freePort()
        create(port, ""","start":false""").andExpect(status().isOk)
        assertFalse(listening(port))
        // A second create on a port that is already registered is refused with 409, even when that
        // proxy is not running.
        create(port, ""","start":false""").andExpect(status().isConflict)

        val unknown = freePort()
        mockMvc.perform(get("/proxy/$unknown")).andExpect(status().isNotFound)
        mockMvc.perform(get("/proxy/$unknown/START")).andExpect(status().isNotFound)
        mockMvc.perform(delete("/proxy/$unknown")).andExpect(status().isNotFound)
        // An unrecognised action such as FOO on a known port yields 400, while any call on an
        // unregistered port yields 404.
        mockMvc.perform(get("/proxy/$port/FOO")).andExpect(status().isBadRequest)

        // Any Origin is answered with a wildcard allow-origin and with no credentials header.
        mockMvc.perform(get("/proxy").header("Origin", "http://example.org"))
            .andExpect(header().string("Access-Control-Allow-Origin", "*"))
            .andExpect(header().doesNotExist("Access-Control-Allow-Credentials"))
    }
}
