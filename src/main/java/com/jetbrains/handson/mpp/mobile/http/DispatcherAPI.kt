/*
 * Wraps two authorized GET requests to the IQ_Dispatcher controller in apiCall. Each callback gets
 * the decoded BaseResult, an empty BaseResult when the server can't be reached, or null on any
 * other failure.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.http.DataModels.Dispatcher.ServerSettingsResponse
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.PredefinedMessage
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.PredefinedMessageType
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import io.ktor.client.request.get
import kotlinx.serialization.builtins.ListSerializer

/**
 * The company's settings and predefined messages.
 */
class DispatcherAPI {
    /**
     * Resolved once, when the object is built, so later changes to baseAPIURL or lanleZaServerInfo
     * need a new DispatcherAPI.
     */
    private val baseURL = controllerURL("IQ_Dispatcher")

    /**
     * The predefined cancellation reasons.
     */
    fun getPredefinedMessages(callback: (BaseResult<List<PredefinedMessage>>?) -> Unit) =
        getPredefinedMessages(PredefinedMessageType.CANCEL_MESSAGE, callback)

    fun getPredefinedMessages(type: PredefinedMessageType, callback: (BaseResult<List<PredefinedMessage>>?) -> Unit) =
        apiCall("DispatcherAPI", BaseResult.serializer(ListSerializer(PredefinedMessage.serializer())), { BaseResult() }, callback) {
            // The type's code is the only query parameter.
            get<String>("$baseURL/PredefinedMessages?type=${type.code}") { authorize() }
        }

    fun getSettings(callback: (BaseResult<ServerSettingsResponse>?) -> Unit) =
        apiCall("DispatcherAPI", BaseResult.serializer(ServerSettingsResponse.serializer()), { BaseResult() }, callback) {
            get<String>("$baseURL/Settings") { authorize() }
        }
}
