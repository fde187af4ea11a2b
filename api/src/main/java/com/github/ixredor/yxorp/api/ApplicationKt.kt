/*
 * Launches the Spring Boot application from Application, passing the command-line arguments
 * through.
 */
@file:JvmName("ApplicationKt")

package com.github.ixredor.yxorp.api

import org.springframework.boot.SpringApplication

fun main(args: Array<String>) {
    SpringApplication.run(Application::class.java, *args)
}
