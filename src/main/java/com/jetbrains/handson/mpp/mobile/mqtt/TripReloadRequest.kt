package com.jetbrains.handson.mpp.mobile.mqtt

import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.Trip

import kotlinx.serialization.Serializable

@Serializable

class TripReloadRequest: MqttPack("TripReloadRequest") {
    /**
     * Stays null until a caller assigns the trip to send.
     */
    var TripData: Trip? = null
    // Defaults to the ID of the currently logged-in driver, if any
    var DriverID: Int? = loggedInInfo.driver?.driverID
}
