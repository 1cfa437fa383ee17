/*
 * Carries one driver position report for kotlinx serialization; lat and lng are read and written
 * under the keys Lat and Lng.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CarPosition {
    /**
     * Unlike the other fields, this one stays null when the input omits it.
     */
    var UnixTime: Long? = null
    var Status: Int = 0
    var TripID: Long = -1
    var Speed: Float = 0f
    var Heading: Float = 0f
    var Accuracy: Float = 0f
    @SerialName("Lat") var lat: Double = 0.0
    @SerialName("Lng") var lng: Double = 0.0
    var RoadName: String = ""
    var polyline: String = ""

}
