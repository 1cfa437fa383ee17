/*
 * Sends the driver's requests to the IQ_Drivers controller. Most methods go through apiCall, so
 * each callback runs once: with the decoded BaseResult, with an empty BaseResult when the server
 * is unreachable, or with null otherwise. Every call except login adds the logged-in token, so
 * login must succeed before the others are useful. sendPassengerMessage is the only one that runs
 * its own coroutine and client instead of using apiCall.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.Models.Form
import com.jetbrains.handson.mpp.mobile.Models.SubmitForm
import com.jetbrains.handson.mpp.mobile.applicationDispatcher
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.DMessageResponse
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.DriverLoginInfo
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.DriverMessage
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.MessageType
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The driver's session, messages and forms.
 */
class DriverAPI {
    private val baseURL = controllerURL("IQ_Drivers")

    /**
     * No authToken header, since no token exists yet; the body is a hand-built JSON object of the
     * four credentials.
     */
    fun login(username: String, password: String, userToken: String, deviceInfo: String, callback: (BaseResult<DriverLoginInfo>?) -> Unit) =
        apiCall("DriverAPI", BaseResult.serializer(DriverLoginInfo.serializer()), { BaseResult() }, callback) {
            post<String>("$baseURL/Login") {
                val credentials = buildJsonObject {
                    put("username", username)
                    put("password", password)
                    put("userToken", userToken)
                    put("deviceInfo", deviceInfo)
                }
                body = TextContent(credentials.toString(), ContentType.Application.Json)
            }
        }

    /**
     * Only the token identifies the session; the request has no body.
     */
    fun logout(callback: (BaseResult<Boolean>?) -> Unit) =
        apiCall("DriverAPI", BaseResult.serializer(Boolean.serializer()), { BaseResult() }, callback) {
            post<String>("$baseURL/Logout") { authorize() }
        }

    fun sendPassengerMessage(tripID: Int?, passengerID: Int?, message: String, callback: (BaseResult<Boolean>?) -> Unit) {
        GlobalScope.launch(applicationDispatcher) {
            val client = HttpClient(SendPassengerMessageClientConfig)
            // The token is passed explicitly, and the client is closed once this call returns.
            sendPassengerMessage(passengerID, tripID, message, client, "$baseURL/SendPassengerMessage", callback, loggedInInfo.token ?: "")
            client.close()
        }
    }

    /**
     * A message to the base; lat and lng go as GeoY and GeoX.
     */
    fun sendMessage(message: String, type: MessageType, lat: Float?, lng: Float?, tripID: Int, callback: (BaseResult<Boolean>?) -> Unit) {
        // CarID prefers the car's CarNo and falls back to the driver's. GPSTime is in whole
        // seconds, so 12345 ms gives 12.
        val driverMessage = DriverMessage(
            DriverID = loggedInInfo.driver?.driverID, CarID = loggedInInfo.car?.CarNo ?: loggedInInfo.driver?.CarNo,
            Message = message, GeoX = lng, GeoY = lat, GPSTime = System.currentTimeMillis() / 1000,
            IsIncoming = false, ForSending = true, MessageType = type.code, TripID = tripID
        )
        apiCall("DriverAPI", BaseResult.serializer(Boolean.serializer()), { BaseResult() }, callback) {
            post<String>("$baseURL/SendMessage") {
                authorize()
                jsonBody(DriverMessage.serializer(), driverMessage)
            }
        }
    }

    fun pushFormsData(form: SubmitForm, callback: (BaseResult<Boolean>?) -> Unit) {
        // Writes into the caller's form before sending: DriverID is -1 and CarNo is "" when no
        // driver or car is logged in.
        form.DriverID = loggedInInfo.driver?.driverID?.toLong() ?: -1
        form.CarNo = loggedInInfo.car?.CarNo ?: loggedInInfo.driver?.CarNo ?: ""
        apiCall("DriverAPI", BaseResult.serializer(Boolean.serializer()), { BaseResult() }, callback) {
            post<String>("$baseURL/PushFormsData") {
                authorize()
                jsonBody(SubmitForm.serializer(), form)
            }
        }
    }

    fun getFormData(formType: Form.FormType, isStart: Boolean, callback: (BaseResult<Form>?) -> Unit) =
        apiCall("DriverAPI", BaseResult.serializer(Form.serializer()), { BaseResult() }, callback) {
            // isStart is sent as true or false.
            get<String>("$baseURL/Form?formType=${formType.id}&isStart=$isStart") { authorize() }
        }

    /**
     * Up to count messages older than fromGPSTime (seconds); the newest when it is null.
     */
    fun getMessages(fromGPSTime: Long?, count: Int?, callback: (BaseResult<DMessageResponse>?) -> Unit) =
        apiCall("DriverAPI", BaseResult.serializer(DMessageResponse.serializer()), { BaseResult() }, callback) {
            // Only non-null parameters are joined, so fromGPSTime=100 with a null count gives
            // "fromGPSTime=100", and both null leave the query empty.
            val query = listOfNotNull(fromGPSTime?.let { "fromGPSTime=$it" }, count?.let { "count=$it" }).joinToString("&")
            get<String>("$baseURL/Messages?$query") { authorize() }
        }
}
