/*
 * Prints servlet requests and responses to standard output for debugging, and reads whole input
 * streams into a UTF-8 string or a byte array.
 */
package com.github.ixredor.yxorp.core.util

import java.io.InputStream
import java.nio.charset.Charset
import java.util.Collections
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.apache.commons.io.IOUtils

fun dumpRequest(request: HttpServletRequest) {
    println("REQUEST")
    println("\t${request.method}")
    println("\t${request.requestURL}")
    println("\t${request.requestURI}")
    println("\t${request.queryString}")
    println("\t${request.protocol}")
    println("\tHEADERS")
    Collections.list(request.headerNames).forEach { println("\t\t${it}=${request.getHeader(it)}") }
    // getCookies returns null, not an empty array, when the request has no cookies.
    if (request.cookies != null) {
        println("COOKIES")
        request.cookies.forEach { println("\t\t${it.name}=${it.domain};${it.value}") }
    }
    // Reads the body to its end, so nothing later can read it again from this stream.
    println(request.inputStream.getString())
    println()
}

fun dumpResponse(response: HttpServletResponse) {
    println("RESPONSE")
    println("\t${response.status}")
    println("\tHEADERS")
    // getHeader gives only the first value of a repeated header.
    response.headerNames.forEach { println("\t\t${it}=${response.getHeader(it)}") }
}

fun InputStream.getString(): String {
    // Always decodes as UTF-8, whatever charset the stream was sent in.
    return IOUtils.toString(this, Charset.forName("UTF-8"))
}

fun InputStream.toByteArray(): ByteArray {
    return IOUtils.toByteArray(this)
}
