package com.jetbrains.handson.mpp.mobile.http.Models.Trip

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing Total becomes 0, but Trips has no default, so it must be present.
 */
@Serializable
data class TripResponse(
    var Total: Int = 0,
    var Trips: List<Trip>
)
