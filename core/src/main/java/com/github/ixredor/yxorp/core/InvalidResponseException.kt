/*
 * Declares an error type extending Throwable directly, carrying no message or cause.
 */
package com.github.ixredor.yxorp.core

class InvalidResponseException : Throwable()
