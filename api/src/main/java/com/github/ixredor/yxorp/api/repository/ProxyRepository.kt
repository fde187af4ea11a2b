/*
 * Keeps an in-memory registry of proxy servers keyed by their config and looks them up by port.
 * Every method is synchronized on the repository instance, and the nested calls to getProxyConfig
 * re-enter the same lock.
 */
package com.github.ixredor.yxorp.api.repository

import com.github.ixredor.yxorp.api.exception.ProxyAlreadyExistsException
import com.github.ixredor.yxorp.api.exception.ProxyNotFoundException
import com.github.ixredor.yxorp.core.ExperimentServer
import com.github.ixredor.yxorp.core.ExperimentServerConfig
import org.springframework.stereotype.Repository

@Repository
class ProxyRepository {

    /**
     * mutableMapOf keeps insertion order, so listing and port lookups follow creation order.
     */
    val proxies: MutableMap<ExperimentServerConfig, ExperimentServer> = mutableMapOf()

    @Synchronized
    fun getProxies(): List<ExperimentServerConfig> {
        return proxies.keys.toList()
    }

    @Synchronized
    fun remove(port: Int) {
        val experimentServerConfig = getProxyConfig(port)
        val server = proxies.get(experimentServerConfig)
        if (server != null) {
            server.stop()
            proxies.remove(experimentServerConfig)
        }
    }

    @Synchronized
    fun getProxyConfig(port: Int): ExperimentServerConfig {
        // Linear scan of the keys; if two configs share a port, the one added earliest wins, e.g.
        // two configs both on 8080 always resolve to the first.
        return proxies.keys.firstOrNull { it.port == port } ?:throw ProxyNotFoundException()
    }

    @Synchronized
    fun getProxy(port: Int): ExperimentServer {
        return proxies[getProxyConfig(port)] ?:throw ProxyNotFoundException()
    }

    @Synchronized
    fun create(experimentServerConfig: ExperimentServerConfig) {
        // Duplicates are detected by whole-config key equality, not by port alone.
        if (proxies.containsKey(experimentServerConfig)) {
            throw ProxyAlreadyExistsException()
        }
        val server = ExperimentServer(experimentServerConfig)
        // The server starts before it is stored, so if start throws, nothing is registered.
        if (experimentServerConfig.start) {
            server.start()
        }
        proxies.put(experimentServerConfig, server)
    }
}
