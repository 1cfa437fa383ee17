/*
 * Holds one driver's device, car number and collected positions as a serializable record.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * Defaults make every field optional when decoding.
 */
@Serializable
data class CarLocation(
    var DriverID: Long = 0,
    var DeviceID: Long = 0,
    var CarNo: String = "",
    var positions: ArrayList<CarPosition> = arrayListOf()
)
