/*
 * Sends a PUT to the trip API's base URL with the auth token as a header, decodes the body as
 * BaseResult<Boolean> and passes it to the callback. Errors are not rethrown: they are logged and
 * reported through the same callback instead.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.put

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal suspend fun TripAPI.updateTripStopRequest(client: HttpClient, responseCallback:(BaseResult<Boolean>?)->Unit, authToken:String)
{
    try {
        val response = client.put<String>(baseURL)
        {
            header("authToken", authToken)
        }

        responseCallback.invoke(
            Json {
                // Unknown response fields are skipped, so extra keys from the server do not turn a
                // valid reply into the null callback.
                ignoreUnknownKeys = true
            }.decodeFromString(
                BaseResult.serializer(Boolean.serializer()),
                response
            )
        )

    } catch (e: Exception) {
        println("[EXCEPTION] [TripAPI] : ${e.message}")

        // An unreachable server is reported with an empty result, any other failure with null
        if (e.message?.startsWith("Failed to connect") == true) {
            responseCallback.invoke(BaseResult())
        } else {
            responseCallback.invoke(null)
        }
    }
}
