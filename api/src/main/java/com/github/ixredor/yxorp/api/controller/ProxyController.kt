/*
 * Exposes the proxy registry over REST: list and create proxies at /proxy, and read, start, stop
 * or delete one by port under /proxy/{port}. Every handler delegates to ProxyRepository, whose
 * exceptions Spring turns into 404 or 409 responses.
 */
package com.github.ixredor.yxorp.api.controller

import com.github.ixredor.yxorp.api.ProxyAction
import com.github.ixredor.yxorp.api.repository.ProxyRepository
import com.github.ixredor.yxorp.core.ExperimentServerConfig
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@RestController
class ProxyController @Autowired constructor(
    val proxyRepository: ProxyRepository
) {

    @GetMapping("/proxy")
    fun getProxies(): List<ExperimentServerConfig> {
        return proxyRepository.getProxies()
    }

    @PostMapping("/proxy")
    fun createProxy(@RequestBody experimentServerConfig: ExperimentServerConfig) {
        proxyRepository.create(experimentServerConfig)
    }

    @GetMapping("/proxy/{port}")
    fun getProxy(@PathVariable("port") port: Int): ExperimentServerConfig {
        return proxyRepository.getProxyConfig(port)
    }

    /**
     * Start and stop are served by GET; Spring converts the action path segment to ProxyAction by
     * enum name, so /proxy/8080/START works while an unknown name fails binding before this body
     * runs.
     */
    @GetMapping("/proxy/{port}/{action}")
    fun updateProxy(@PathVariable("port") port: Int, @PathVariable("action") action: ProxyAction): ExperimentServerConfig {
        when (action) {
            // Each branch looks the server up by port, so an unknown port yields 404 before any
            // action runs.
            ProxyAction.START -> proxyRepository.getProxy(port).start()
            ProxyAction.STOP -> proxyRepository.getProxy(port).stop()
        }
        // The config is read again after the action so the response reflects the entry as it now
        // stands.
        return proxyRepository.getProxyConfig(port)
    }

    @DeleteMapping("/proxy/{port}")
    fun removeProxy(@PathVariable("port") port: Int) {
        proxyRepository.remove(port)
    }


}
