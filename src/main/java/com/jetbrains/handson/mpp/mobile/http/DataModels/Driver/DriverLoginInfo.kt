/*
 * Holds a decoded driver login reply: status, code, description, optional driver and car details,
 * and a token.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys decode as empty strings or null.
 */
@Serializable
data class DriverLoginInfo(
    @SerialName("Status") var status: String="",
    var Code: String="",
    @SerialName("Description") var description: String="",
    var driver : DriverInfo?=null,
    var car: CarInfo?=null,
    var token: String?=null
    )
