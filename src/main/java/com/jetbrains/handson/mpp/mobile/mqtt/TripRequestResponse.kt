/*
 * Holds a driver's serializable reply to a trip request, with position and heading fields, and
 * passes the name TripRequestResponse to MqttPack.
 */
package com.jetbrains.handson.mpp.mobile.mqtt

import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.soywiz.klock.DateTime
import kotlinx.serialization.Serializable

@Serializable
class TripRequestResponse : MqttPack {
    var driverID = 0
    var tripID: Long? = 0L
    var timeReplied:Long =0L

    var response:Int =0

    //coordinates
    var lat: Double = 0.0
    var lng: Double =0.0
    //heading
    var head: Double = 0.0



    constructor() : super("TripRequestResponse") {

    }
    constructor(request: TripRequest?, response:Int) : this() {

        // A null request leaves tripID at 0L, while a request without tripData or ID sets it to
        // null.
        if (request != null) tripID = request.tripData?.ID
        this.response=response
        // Throws NullPointerException when no driver, or no driverID, is logged in.
        driverID= loggedInInfo.driver?.driverID!!
        timeReplied= DateTime.nowUnixLong()

    }
}
