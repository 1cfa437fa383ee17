package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.applicationDispatcher
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.jetbrains.handson.mpp.mobile.httpResultsListener
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Unknown keys are skipped, a null for a non-null field takes its default, and defaults are sent.
 */
internal val jsonConfig: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
    isLenient = true
    encodeDefaults = true
    coerceInputValues = true
}

internal val apiJson = Json { apply(jsonConfig) }

/**
 * Address of one controller of the company API; a non-empty baseAPIURL overrides the server's.
 */
internal fun controllerURL(controller: String): String =
    (if (baseAPIURL.isNotEmpty()) baseAPIURL else lanleZaServerInfo.api_url) + "/" + controller

internal fun HttpRequestBuilder.authorize() {
    header("authToken", loggedInInfo.token)
}

internal fun <T> HttpRequestBuilder.jsonBody(serializer: KSerializer<T>, value: T) {
    body = TextContent(apiJson.encodeToString(serializer, value), ContentType.Application.Json)
}

/**
 * Runs one request on applicationDispatcher and reports it as the other http/ files do: the
 * decoded answer; when the server can't be reached, connectionFailure() (an empty BaseResult);
 * on any other failure, null. The callback runs once, outside the try.
 */
internal fun <R> apiCall(
    apiName: String,
    serializer: KSerializer<R>,
    connectionFailure: () -> R?,
    callback: (R?) -> Unit,
    request: suspend HttpClient.() -> String
) {
    GlobalScope.launch(applicationDispatcher) {
        val client = HttpClient(LoginClientConfig)
        val answer: R? = try {
            val jsonText = client.request()
            apiJson.decodeFromString(serializer, jsonText).also {
                httpResultsListener?.OnServicesResponse(0, true, true, jsonText)
            }
        } catch (e: Exception) {
            println("[EXCEPTION] [$apiName] : ${e.message}")
            val unreachable = e.message?.startsWith("Failed to connect") == true
            httpResultsListener?.OnServicesResponse(0, !unreachable, false, e.message)
            if (unreachable) connectionFailure() else null
        } finally {
            client.close()
        }
        callback(answer)
    }
}
