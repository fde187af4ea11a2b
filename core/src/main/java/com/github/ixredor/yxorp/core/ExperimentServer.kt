/*
 * Wraps a Jetty server on the configured port whose only handler is an ExperimentHandler built
 * from the config's two URLs; call start before join, which blocks until the server stops.
 */
package com.github.ixredor.yxorp.core

import org.eclipse.jetty.server.Server

class ExperimentServer(private val config: ExperimentServerConfig) {
    companion object {
        fun create(port: Int, controlUrl: String, candidateUrl: String): ExperimentServer {
            return ExperimentServer(ExperimentServerConfig(port, controlUrl, candidateUrl))
        }
    }

    private val server = Server(config.port).apply {
        handler = ExperimentHandler(config.controlUrl, config.candidateUrl)
    }

    fun start() {
        server.start()
    }

    fun stop() {
        server.stop()
    }

    fun join() {
        server.join()
    }

}
