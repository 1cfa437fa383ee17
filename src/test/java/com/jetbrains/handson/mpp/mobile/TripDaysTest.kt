package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.Trip
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

class TripDaysTest {
    private val day = 24 * 3600L
    private val nowSeconds = System.currentTimeMillis() / 1000

    private fun trip(id: Long, pickUpSeconds: Long, state: TripState = TripState.CONFIRM) = TripModel(
        Trip(ID = id, Trip_Num = "T$id", Mileage = 1.0, PUSchedule = pickUpSeconds, End_Date = pickUpSeconds + 1800,
            Trip_State = state.state, provider_ordering = "")
    )

    @Before
    fun clear() {
        globalTripList.clear()
        availDates.clear()
    }

    @Test
    fun tripsAreGroupedAndLabelledByDay() {
        globalTripList.addAll(listOf(
            trip(3, nowSeconds + day), trip(2, nowSeconds + 60), trip(1, nowSeconds), trip(0, nowSeconds - day), trip(4, nowSeconds + 3 * day)
        ))
        startSortingTrips()

        assertEquals(listOf("Yesterday", "Today", "Tomorrow"), datesForPicker.take(3))
        assertEquals(9, datesForPicker.size)
        assertEquals(listOf(1, 2), getTripsFor("Today").map { it.id })
        assertEquals(listOf(0), getTripsFor("Yesterday").map { it.id })
        assertEquals(listOf(3), getTripsFor("Tomorrow").map { it.id })
        assertEquals(listOf(4), getTripsFor(datesForPicker[4]).map { it.id })
        assertTrue(getTripAssociated().values.containsAll(listOf(-1, 0, 1, 2)))
    }

    @Test(expected = NullPointerException::class)
    fun anUnknownDayLabelThrowsOnceDaysAreBuilt() {
        startSortingTrips()
        getTripsFor("Someday")
    }

    @Test
    fun validTripsAreThoseUnderWayOrAskingToCancel() {
        val trips = listOf(TripState.CREATED, TripState.ASSIGNED, TripState.PICK, TripState.DROP, TripState.CANCEL_REQUEST, TripState.CANCEL)
            .mapIndexed { i, state -> trip(i.toLong(), nowSeconds, state) }
        assertEquals(listOf(1, 2, 4), getValidTrips(trips).map { it.id })
    }

    @Test
    fun yesterdaysTripsStayUnlockedAcrossAMonthsEdge() {
        assertTrue((System.currentTimeMillis() - day * 1000).isTripUnlocked())
        assertTrue(System.currentTimeMillis().isTripUnlocked())
        assertFalse((System.currentTimeMillis() - 2 * day * 1000).isTripUnlocked())
        assertFalse(isTripUnlocked(null))
    }

    @Test
    fun tripDaysAreTheDevicesDaysAndLabelsCountFromThem() {
        // Trip times are the local wall clock; the zone is one whose date differs from UTC's now.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(if (LocalTime.now(ZoneOffset.UTC).hour >= 12) "Etc/GMT-14" else "Etc/GMT+12"))
        try {
            val now = LocalDateTime.now()
            fun local(time: LocalDateTime) = time.toEpochSecond(ZoneOffset.UTC) * 1000
            assertEquals(listOf(true, true, false, false, false),
                listOf(now, now.minusDays(1), now.plusDays(1), now.minusDays(2), now.minusMonths(1)).map { local(it).isTripUnlocked() })
            assertEquals("(+1) 08:05 ", epochToString(local(now.plusDays(1).with(LocalTime.of(8, 5)))))
            assertEquals("(-1) 08:05 ", epochToString(local(now.minusDays(1).with(LocalTime.of(8, 5)))))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
