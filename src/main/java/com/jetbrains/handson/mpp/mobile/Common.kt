/*
 * Keeps the shared trip list and serves it to screens. Trips are sorted by sortTime and grouped by
 * picker date into availDates, then read back per date, filtered by state or turned into labelled
 * id choices. Rebuilding must happen before any date lookup.
 */
package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.Models.DriverModel
import com.jetbrains.handson.mpp.mobile.Models.Form
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.soywiz.klock.DateTime
import com.soywiz.klock.TimeSpan

/**
 * Must be sorted before grouping, since each date's trips are scanned as one consecutive run.
 */
var globalTripList = ArrayList<TripModel>()

fun logInProcedure(username: String, password: String): Boolean  {
    return username == "P"  &&  password == "p"
}

fun registerProcedure(username: String, password: String): Boolean  {
    return username == "000"  &&  password == "000"
}

fun driversInfo(): DriverModel {
    return  DriverModel(983,32,"Alex Sample","Sample Cab Co")
}

/**
 * Clearing first drops keys from an earlier day, such as old M/D labels.
 */
fun startSortingTrips() {
    globalTripList.sortBy {it.sortTime}
    availDates.clear()
    placeDataOnHMap()
}

fun fillListWithTrips() {
    globalTripList.sortBy {it.sortTime}
    availDates.clear()
    placeDataOnHMap()
}

/**
 * Once the map is filled, choosedDate must be a key or the !! throws.
 */
fun getTripsFor(choosedDate:String):List<TripModel> {
    if(availDates.isNotEmpty()) {
        val dateEntry = availDates.get(choosedDate)
        val tempSortedTrips = dateEntry!!.second
        return tempSortedTrips
    }
    return emptyList()
}

fun getValidTrips(tempList:List<TripModel>):List<TripModel> {
    val validTrips = ArrayList<TripModel>()
    for(value in tempList){
        // && binds tighter than ||, so a trip passes if its state is from ASSIGNED up to but
        // excluding DROP, or is CANCEL_REQUEST.
        if(value.tripState >= TripState.ASSIGNED && value.tripState < TripState.DROP || value.tripState == TripState.CANCEL_REQUEST)
            validTrips.add(value)
    }
    return validTrips
}

fun offsetDateTime(daysToAdd:Int):Long {
    // daysToAdd = 2 adds 172,800,000 ms; negative values go back.
    return DateTime.now().plus(TimeSpan(1000.toDouble() * 3600 * 24 * daysToAdd)).unixMillisLong
}

fun getTripAssociated():Map<String,Int> {
    val tempResultMap = HashMap<String,Int>()
    tempResultMap["None"] = -1
    if(availDates.size != 0){
        // Repeated time-and-client keys keep the later trip's id.
        val yesterdayTrips = availDates["Yesterday"]?.second!!
        for(trip in yesterdayTrips){
            tempResultMap[epochToString(trip.pickDatetime) + " " + trip.clientName] = trip.id
        }
        val todayTrips = availDates["Today"]?.second!!
        for(trip in todayTrips){
            tempResultMap[epochToString(trip.pickDatetime) + " " + trip.clientName] = trip.id
        }
    }
    return tempResultMap

}

fun getFormTypeFromId(formTypeId: Int) : Form.FormType? {
    val forms = Form.FormType.values()
    for (formType in forms) {
        if (formType.id == formTypeId) {
            return formType
        }
    }
    return null
}

fun ledStatus(chooseStatus:Int):Int{
    return chooseStatus
}
