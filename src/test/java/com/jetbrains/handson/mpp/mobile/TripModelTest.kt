/*
 * Checks how TripModel is built from a wire Trip: the next workflow state for each state, times
 * turned from seconds into milliseconds and shifted by offset, stops copied over, a state code
 * with no TripState refused, and compareTrips naming the fields that changed. Every test builds
 * its model through the model helper, which fills in a fixed Trip and varies only the state and
 * the stops.
 */
package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TTripStop
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.Trip
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TripModelTest {
    /**
     * PUSchedule 100 and End_Date 200 are fixed, so the tests can check the times as 100_000 and
     * 200_000 milliseconds.
     */
    private fun model(state: TripState, stops: List<TTripStop> = emptyList()) = TripModel(
        Trip(ID = 7, Trip_Num = "T7", Mileage = 1.0, PUSchedule = 100, End_Date = 200, Trip_State = state.state,
            provider_ordering = "CTG", Cust_SurName = "Smith", TripStops = stops)
    )

    @Test
    fun eachStateLeadsToTheNextStepOfTheWorkflow() {
        // DROP wraps back to CONFIRM, and CUST_CONFIRMED also leads to CONFIRM, so CONFIRM appears
        // twice in the expected list.
        val next = listOf(TripState.CUST_CONFIRMED, TripState.CONFIRM, TripState.START, TripState.ARRIVE, TripState.PICK, TripState.SIGN, TripState.DROP)
            .map { model(it).toTripState }
        assertEquals(listOf(TripState.CONFIRM, TripState.START, TripState.ARRIVE, TripState.PICK, TripState.SIGN, TripState.DROP, TripState.CONFIRM), next)
    }

    @Test
    fun aWireTripBecomesAModelWithMillisecondsAndStops() {
        val trip = model(TripState.PICK, listOf(TTripStop(ID = 1, TripID = 7, Address = "Main St", Description = "", Comment = "")))
        assertEquals(100_000L, trip.pickDatetime)
        assertEquals(200_000L, trip.sortTime.let { trip.dropDatetime })
        // offset(60) adds 60 seconds, which is 60_000 ms, to both times: 100_000 becomes 160_000
        // and 200_000 becomes 260_000.
        trip.offset(60)
        assertEquals(listOf(160_000L, 260_000L), listOf(trip.pickDatetime, trip.dropDatetime))
        assertEquals("Main St", trip.tripStops[0].address)
        assertTrue(trip.assignedTrip)
    }

    /**
     * A state code that matches no TripState makes the constructor throw NullPointerException.
     */
    @Test(expected = NullPointerException::class)
    fun anUnknownStateCodeIsRefused() {
        TripModel(Trip(ID = 7, Trip_Num = "T7", Mileage = 1.0, PUSchedule = 100, End_Date = 200, Trip_State = 15, provider_ordering = ""))
    }

    @Test
    fun changedFieldsAreReported() {
        val old = model(TripState.CONFIRM)
        // Only the state and pickAddress differ from old, so the keys are exactly these two; a
        // changed pickAddress is reported under START_ADDRESS.
        val new = model(TripState.START).apply { pickAddress = "Elm St" }
        assertEquals(setOf("TRIP_STATE", "START_ADDRESS"), TripModel.compareTrips(old, new).keys)
    }
}
