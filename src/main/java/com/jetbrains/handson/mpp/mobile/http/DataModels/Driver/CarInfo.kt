/*
 * Holds a car's identity and description as a serializable record; only CarNo may be null, and the
 * other fields default to empty strings.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * Serialized keys are the property names as written, with their leading capitals.
 */
@Serializable
data class CarInfo(
    var CarNo: String? = null,
    var LicensePlateNo: String = "",
    var Make: String = "",
    var Model: String = "",
    var Year: String = "",
    var Color:String=""
)
