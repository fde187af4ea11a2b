/*
 * Sets web security for the API: CSRF protection is turned off and every path accepts cross-origin
 * requests from any origin, method and header.
 */
package com.github.ixredor.yxorp.api.configuration

import org.springframework.context.annotation.Configuration
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter
import org.springframework.web.cors.CorsConfiguration
import org.springframework.web.cors.UrlBasedCorsConfigurationSource

@Configuration
@EnableWebSecurity
class WebSecurityConfig: WebSecurityConfigurerAdapter() {

    /**
     * Overrides the adapter's default configure without calling super, so no authentication or
     * authorization rules are installed and every request passes.
     */
    override fun configure(http: HttpSecurity) {
        // Permissive CORS for every path, without credentials
        http.csrf().disable().cors().configurationSource(UrlBasedCorsConfigurationSource().apply {
            registerCorsConfiguration("/**", CorsConfiguration().apply {
                allowedOrigins = listOf("*")
                allowedMethods = listOf("*")
                allowedHeaders = listOf("*")
                allowCredentials = false
            })
        })
    }
}
