/*
 * One GPS report: non-null coordinates with nullable ID, trip, state and time fields.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys FromState and ToState map to the lowercase properties.
 */
@Serializable
data class GPSReport(
    var ReportID: Int?,
    var TripID: Long?,
    @SerialName("FromState") var fromState: Int?,
    @SerialName("ToState") var toState: Int?,
    var RepDate: Long?,
    var Lat: Double,
    var Lng: Double,
    var Last_Modified: Long?,
)
