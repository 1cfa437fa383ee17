/*
 * Holds one trip stop as a kotlinx serializable data class; coordinates, times, type and order
 * stay null when not supplied.
 */
package com.jetbrains.handson.mpp.mobile.http.Models.Trip

import kotlinx.serialization.Serializable

/**
 * Decoding fails unless ID, TripID, Address, Description and Comment are present, since they lack
 * defaults.
 */
@Serializable
data class TTripStop(
    var ID: Long,
    var TripID: Long,
    var Address: String,
    var Latitude: Double? = null,
    var Longitude: Double? = null,
    var PickUpTime: Long? = null,
    var DropOffTime: Long? = null,
    var WaitingTime: Long? = null,
    var Description: String,
    var Comment: String,
    var TripStopType: Int? = null,
    var RealPickUpTime: Long? = null,
    var RealDropOffTime: Long? = null,
    var OrderNum: Int? = null
)
