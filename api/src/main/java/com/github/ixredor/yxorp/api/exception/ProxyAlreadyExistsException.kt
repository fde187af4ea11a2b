/*
 * Unchecked exception that Spring maps to HTTP 409 Conflict; ProxyRepository.create throws it when
 * the same config is already registered.
 */
package com.github.ixredor.yxorp.api.exception

import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.ResponseStatus

@ResponseStatus(value = HttpStatus.CONFLICT)
class ProxyAlreadyExistsException: RuntimeException {
    constructor() : super()
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
