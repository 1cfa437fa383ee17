/*
 * Posts a driver's message to a passenger as JSON and reports the outcome twice: the decoded
 * BaseResult goes to callback, and the raw text or error message goes to httpResultsListener. A
 * connection failure gives callback an empty BaseResult, and any other exception gives it null.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.PassengerMessage
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import com.jetbrains.handson.mpp.mobile.httpResultsListener
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

suspend fun sendPassengerMessage(passengerID:Int?, tripID: Int?, message: String, client: HttpClient, uri: String, callback: (BaseResult<Boolean>?) -> Unit, token: String)
{
    try {
        val json = Json { apply(jsonConfig) }
        val passengerMessage =
            PassengerMessage(passengerID, loggedInInfo.driver!!.driverID, tripID, message)
        val jsonBody =
            json.encodeToString(
                PassengerMessage.serializer(),
                passengerMessage
            )
        // Any failure in the request or in decoding the reply lands in the catch block.
        client.request<String>
        {
            url(uri)
            method = HttpMethod.Post
            header("authToken", token)
            body = TextContent(
                jsonBody,
                contentType = ContentType.Application.Json
            )
        }.let { jsonAsString ->
            callback(
                json.decodeFromString(
                    BaseResult.serializer(Boolean.serializer()),
                    jsonAsString
                )
            )
            // The listener gets 0 as its first argument in every branch; on success both flags are
            // true and the raw JSON is passed unchanged.
            httpResultsListener?.OnServicesResponse(
                0,
                true,
                true,
                jsonAsString
            )
        }
    } catch (e: Exception) {
        // Only errors whose message starts with "Failed to connect" count as connection failures.
        if (e.message != null && e.message!!.startsWith("Failed to connect")) {
            httpResultsListener?.OnServicesResponse(
                0,
                false,
                false,
                e.message
            )
            callback(BaseResult())
        } else {
            callback(null)
            httpResultsListener?.OnServicesResponse(
                0,
                true,
                false,
                e.message
            )
        }
    }
}
