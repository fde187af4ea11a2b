package com.github.ixredor.yxorp.core

import com.github.ixredor.scientist4k.Experiment
import com.github.ixredor.scientist4k.Result
import com.github.ixredor.scientist4k.metrics.DropwizardMetricsProvider
import com.github.ixredor.yxorp.core.comparator.HttpResponseComparator
import com.github.ixredor.yxorp.core.util.toByteArray
import java.util.function.BiFunction
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.apache.http.HttpResponse
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpHead
import org.apache.http.client.methods.HttpOptions
import org.apache.http.client.methods.HttpPatch
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpTrace
import org.apache.http.entity.BufferedHttpEntity
import org.apache.http.entity.ByteArrayEntity
import org.apache.http.entity.ContentType
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClients
import org.apache.http.protocol.HTTP
import org.eclipse.jetty.server.Request
import org.eclipse.jetty.server.handler.AbstractHandler

/**
 * Jetty handler that sends each incoming request to both controlUrl and candidateUrl, then returns
 * only the control's status and body to the client.
 */
class ExperimentHandler(
    val controlUrl: String,
    val candidateUrl: String
) : AbstractHandler() {

    val httpResponseComparator = HttpResponseComparator()

    /**
     * Adapter that lets the Kotlin comparator serve as the BiFunction the experiment expects for
     * resultComparer.
     */
    private val comparator = object : BiFunction<HttpResponse?, HttpResponse?, Boolean> {
        override fun apply(controlResponse: HttpResponse?, candidateResponse: HttpResponse?): Boolean {
            return httpResponseComparator.apply(controlResponse, candidateResponse)
        }
    }

    private val context = mutableMapOf<String, Any>()

    /**
     * throwOnMismatches is false, so a differing candidate response is only published and never
     * fails the client request.
     */
    private val experiment = object : Experiment<HttpResponse>(
        "",
        context,
        throwOnMismatches = false,
        metricsProvider = DropwizardMetricsProvider(),
        resultComparer = comparator
    ) {
        override fun publish(result: Result<HttpResponse>) {
            println(result.match)
            println(result.control.value)
            println(result.candidate?.value)
        }
    }

    override fun handle(
        target: String,
        baseRequest: Request,
        request: HttpServletRequest,
        response: HttpServletResponse
    ) {
        // The body stream can be read only once, so it is read here and both replays send it.
        val body = request.inputStream.toByteArray()
        // The run result is the control's response. A null means there is no control value to
        // relay, so the handler answers 500.
        val controlResponse = experiment.run(
            createControlRequest(request, body),
            createCandidateRequest(request, body)
        )
        if (controlResponse != null) {
            val inputStream = controlResponse.entity?.content
            // Only the status code and body are copied back. Control response headers, including
            // content type, are not forwarded. A response without an entity gives an empty body.
            val content = inputStream?.toByteArray() ?: ByteArray(0)
            response.status = controlResponse.statusLine.statusCode
            response.outputStream.write(content)
        } else {
            response.status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR
            response.writer.println("Something went wrong with experiment")
        }
        // Marks the request as handled so Jetty stops searching for another handler.
        baseRequest.isHandled = true
    }

    private fun createControlRequest(request: HttpServletRequest, body: ByteArray): () -> HttpResponse {
        return createRequest(controlUrl, request, body)
    }

    private fun createCandidateRequest(request: HttpServletRequest, body: ByteArray): () -> HttpResponse {
        return createRequest(candidateUrl, request, body)
    }

    // Replays the incoming request (method, query, body and headers) against baseUrl
    private fun createRequest(baseUrl: String, request: HttpServletRequest, body: ByteArray): () -> HttpResponse {
        // Returns a lazy call so the experiment decides when each side executes. Both closures
        // read the same servlet request.
        return {
            // Each call builds and closes its own client, so no connection pool is shared between
            // requests. The response body is buffered before the client closes.
            val http: CloseableHttpClient = HttpClients.createDefault()
            http.use {
                val url = baseUrl + StringBuffer(request.requestURI)
                    .append(if (request.queryString.isNullOrBlank()) "" else "?" + request.queryString)
                val httpUriRequest = when (request.method) {
                    "OPTIONS" -> HttpOptions(url)
                    "GET" -> HttpGet(url)
                    "PUT" -> HttpPut(url)
                    "HEAD" -> HttpHead(url)
                    "POST" -> HttpPost(url)
                    "PATCH" -> HttpPatch(url)
                    "TRACE" -> HttpTrace(url)
                    "DELETE" -> HttpDelete(url)
                    else -> throw Exception("Unhandled method type: ${request.method}")
                }
                if (httpUriRequest is HttpEntityEnclosingRequestBase) {
                    httpUriRequest.entity = ByteArrayEntity(body, ContentType.getByMimeType(request.contentType))
                }
                // Headers are copied by name with getHeader, so only the first value of a repeated
                // header is sent. HttpClient sets the body's length and encoding, and the Host of
                // baseUrl, itself.
                request.headerNames.iterator().forEach { header ->
                    if (!header.equals(HTTP.CONTENT_LEN, true) && !header.equals(HTTP.TRANSFER_ENCODING, true) &&
                        !header.equals(HTTP.TARGET_HOST, true)) {
                        httpUriRequest.setHeader(header, request.getHeader(header))
                    }
                }
                http.execute(httpUriRequest).apply { entity?.let { entity = BufferedHttpEntity(it) } }
            }
        }
    }
}
