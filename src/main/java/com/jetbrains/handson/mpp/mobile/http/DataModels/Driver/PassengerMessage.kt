/*
 * Serializable message from a passenger, with nullable passenger, driver and trip IDs and a
 * required text.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

@Serializable
data class PassengerMessage(
    var passengerID: Int?,
    var driverID: Int?,
    var tripID:Int?,
    var message:String,
)
