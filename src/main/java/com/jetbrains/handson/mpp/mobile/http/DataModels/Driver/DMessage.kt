/*
 * Holds one driver message as a record that kotlinx.serialization converts to and from a keyed
 * form such as JSON; a key missing from the input leaves the property at its default.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with a SerialName annotation use the capitalized key, such as TripID, while the rest
 * use their own names as keys; every property is nullable, so an explicit null is also accepted.
 */
@Serializable
data class DMessage(
    var ID: Int? = -1,
    @SerialName("TripID") var tripID: Int? = -1,
    var DriverID: Int? = -1,
    var CarID: String? = "",
    var Sender: String? = "",
    @SerialName("MessageSource") var messageSource: Int? = -1,
    @SerialName("Message") var message: String? = "",
    var GPSTime: Long? = -1,
    var IsIncoming: Int? = -1,
    @SerialName("TripDate") var tripDate: Long? = -1,
    @SerialName("ClientName") var clientName: String? = "",
    @SerialName("ClientID") var clientID: Int? = -1,
    var MessageReadDate: Long? = -1,
    @SerialName("Duration") var duration: Int? = 0,
    var URL: String? = ""
)
