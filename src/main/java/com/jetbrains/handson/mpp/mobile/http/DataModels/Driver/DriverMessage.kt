package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so payloads may omit any field. Only MsgID and ForSending are
 * non-nullable, so an explicit null fails decoding.
 */
@Serializable
data class DriverMessage(
    var MsgID: Int = -1,
    var DriverID: Int? = -1,//DriverId this message belongs to
    var CarID: String? = "",
    var Message: String? = "",
    var GeoX: Float? = 0.0f,//Optional
    var GeoY: Float? = 0.0f,
    var GPSTime: Long? = null,//Optional
    var IsIncoming: Boolean? = true,//IsIncoming message. Use false if it is an outgoing message
    var ForSending: Boolean = false,
    var MessageType: Int? = 0,//Message group, optional
    var TripID: Int? = 0, //Trip message belongs to
    var MsgSendDate: Long? = null,
    var MsgReadDate: Long? = null,
    var Sender: String? = "",
    var Msg_Status: Int? = 0, //Message status

)
