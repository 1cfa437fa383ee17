package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * Property names are used as the JSON keys; Lat and Lng must be present and non-null.
 */
@Serializable
data class GPSReport(
    var ReportID: Int?,
    var TripID: Long?,
    var FromState: Int?,
    var ToState: Int?,
    var RepDate: Long?,
    var Lat: Double,
    var Lng: Double,
    var Last_Modified: Long?,
)
