/*
 * Actions a client can request on an existing proxy, bound from the URL path.
 */
package com.github.ixredor.yxorp.api

enum class ProxyAction {
    START, STOP
}
