/*
 * Runs the proxy on port 9000 against two local backends until it stops.
 */
package com.github.ixredor.yxorp.core

fun main(args: Array<String>) {
    val server = ExperimentServer(ExperimentServerConfig(9000, "http://localhost:9001", "http://localhost:9002"))
    server.start()
    server.join()
}
