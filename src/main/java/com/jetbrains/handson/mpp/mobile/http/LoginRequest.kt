/*
 * Sends a GET to the given URI and decodes the text body into a BaseResult of ServerInfo. It
 * reports the outcome to the caller's callback first, then to the shared httpResultsListener if
 * one is set.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa.ServerInfo
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import com.jetbrains.handson.mpp.mobile.httpResultsListener
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import kotlinx.serialization.json.Json

internal suspend fun loginRequest(
    client: HttpClient,
    uri: String,
    callback: (BaseResult<ServerInfo>?) -> Unit
) {
    try {
        val httpRequest = HttpRequestBuilder().apply {
            url("http", "localhost", 0, "/")
            method = HttpMethod.Get
            body = EmptyContent
        }
        httpRequest.url(uri)

        // Receiving the body as String runs the request, so a connection failure raises here and
        // goes to the catch.
        val jsonText = HttpStatement(httpRequest, client).receive<String>()

        // Extra server fields are skipped, and loosely formatted JSON is still accepted.
        val json = Json {
            isLenient = true
            ignoreUnknownKeys = true
        }
        callback(
            json.decodeFromString(
                BaseResult.serializer(ServerInfo.serializer()),
                jsonText
            )
        )

        httpResultsListener?.OnServicesResponse(
            0,
            true,
            true,
            jsonText
        )
    } catch (e: Exception) {
        println("[EXCEPTION] [DriverAPI] : ${e.message}")
        // A null message fails the == true test and takes the else branch.
        if (e.message?.startsWith("Failed to connect") == true) {
            // A refused connection gets an empty BaseResult rather than null, so callers can tell
            // it apart from other failures.
            callback(BaseResult())
            httpResultsListener?.OnServicesResponse(
                0,
                false,
                false,
                e.message
            )
        } else {
            callback(null)
            httpResultsListener?.OnServicesResponse(0, true, false, e.message)
        }
    }
}
