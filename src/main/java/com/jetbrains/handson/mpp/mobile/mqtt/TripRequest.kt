/*
 * Serializable MQTT message, passing "TripRequest" to MqttPack, that carries an optional trip with
 * its request time, response wait, display flags and allowed responses.
 */
package com.jetbrains.handson.mpp.mobile.mqtt

import com.jetbrains.handson.mpp.mobile.http.Models.Trip.Trip
import kotlinx.serialization.Serializable

@Serializable
class TripRequest : MqttPack("TripRequest") {
    var requestTime: Long? = null
    var secsToWaitResponse : Int = 30 // how many seconds to wait for the response
    /**
     * Default 0xFFFF sets all sixteen low bits.
     */
    var displayFlags : Int = 0xFFFF
    var possibleResponses: IntArray =  intArrayOf(0x000F)
    var tripData: com.jetbrains.handson.mpp.mobile.http.Models.Trip.Trip? = null
}
