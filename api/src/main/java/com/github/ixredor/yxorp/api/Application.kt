/*
 * Spring Boot entry class that scans components across the whole com.github.ixredor.yxorp package
 * tree.
 */
package com.github.ixredor.yxorp.api

import org.springframework.boot.autoconfigure.SpringBootApplication

@SpringBootApplication(scanBasePackages = [ "com.github.ixredor.yxorp" ] )
class Application
