/*
 * Holds the listening port and the control and candidate URLs for one server.
 */
package com.github.ixredor.yxorp.core

class ExperimentServerConfig(
    val port: Int,
    val controlUrl: String,
    val candidateUrl: String,
    val start: Boolean = true
) {
    /**
     * Equality and hashCode use only the port, so configs with different URLs or start flags
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExperimentServerConfig

        if (port != other.port) return false

        return true
    }

    override fun hashCode(): Int {
        return port
    }
}
