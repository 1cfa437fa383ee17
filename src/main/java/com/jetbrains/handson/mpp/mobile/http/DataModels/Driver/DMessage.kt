package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to -1, empty text or 0; explicit nulls still
 * decode.
 */
@Serializable
data class DMessage(
    var ID: Int? = -1,
    var TripID: Int? = -1,
    var DriverID: Int? = -1,
    var CarID: String? = "",
    var Sender: String? = "",
    var MessageSource: Int? = -1,
    var Message: String? = "",
    var GPSTime: Long? = -1,
    var IsIncoming: Int? = -1,
    var TripDate: Long? = -1,
    var ClientName: String? = "",
    var ClientID: Int? = -1,
    var MessageReadDate: Long? = -1,
    var Duration: Int? = 0,
    var URL: String? = ""
)
