/*
 * Maps the JSON keys "Total" and "Trips" onto lowercase properties via kotlinx.serialization;
 * total falls back to 0 when absent, while Trips must be present.
 */
package com.jetbrains.handson.mpp.mobile.http.Models.Trip

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TripResponse(
    @SerialName("Total") var total: Int = 0,
    @SerialName("Trips") var trips: List<Trip>
)
