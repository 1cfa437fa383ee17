package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.DayOfWeek
import com.soywiz.klock.TimeSpan

/**
 * Index in globalTripList where the next date's scan begins; reset on each rebuild.
 */
var nextDateStartIndex:Int = 0
/**
 * Picker label -> (start time in unix ms, trips on that date).
 */
var availDates = HashMap<String,Pair<Long,ArrayList<TripModel>>>()
var datesForPicker:List<String> = arrayListOf("Yesterday","Today")


fun epochToString(timeToConvert: Long?):String{
    if(timeToConvert != null){
        val dateTime = DateTime.fromUnix(timeToConvert)
        var tempHr = zeroBeforeNumber(dateTime.hours);
        var tempMin = zeroBeforeNumber(dateTime.minutes);
        // The trip's date is compared with the device's today (now plus the local offset, as the
        // trip days are built), e.g. three days earlier gives "(-3) 08:05 " with a trailing space
        // and the next day "(+1) 08:05 ".
        val tempDayGap = (dateTime.dateDayStart - DateTime.now().plus(DateTime.nowLocal().offset.time).dateDayStart).days.toInt()
        if(tempDayGap == 0){
            return "$tempHr:$tempMin "
        }
        else if(tempDayGap < 0) {
            return "($tempDayGap) $tempHr:$tempMin "
        }
        else if(tempDayGap == 1){
            return "(+1) $tempHr:$tempMin "
        }
    }
    return "-"
}

@JvmOverloads
fun unixToDateString(timeToConvert: Long?,dtFormat:String?,assumeLocal:Boolean = false):String{
    if(timeToConvert != null && dtFormat != null){
        // With assumeLocal the time is formatted as is; otherwise the device's current UTC offset
        // is added first.
        val offset: TimeSpan = if (assumeLocal)TimeSpan(0.0) else DateTime.nowLocal().offset.time
        val dateFormat = DateFormat(dtFormat)
        return DateTime.fromUnix(timeToConvert).plus(offset).format(dateFormat)
    }
    return ""
}

fun epochToStringForEachDay(wantedDate: Long?,comparedDate:Long?):String{
    if(wantedDate != null && comparedDate != null){
        val tempWantedDate = DateTime.fromUnix(wantedDate)
        val tempComparedDate = DateTime.fromUnix(comparedDate)

        var tempHr = zeroBeforeNumber(tempWantedDate.hours)
        var tempMin = zeroBeforeNumber(tempWantedDate.minutes)
        // The same day gives "08 : 05"; a later day prefixes the gap, e.g. two days later gives
        // "(+2) 08 : 05".
        if(tempWantedDate.date == tempComparedDate.date){
            return "$tempHr : $tempMin"
        }
        else{
            val distFromDate = (tempWantedDate.dateDayStart - tempComparedDate.dateDayStart).days.toInt()
            if(distFromDate > 0){
                return "(+$distFromDate) $tempHr : $tempMin"
            }
            else{
                return "$tempHr : $tempMin"
            }
        }
    }
    return "-"
}

fun isTripUnlocked(pUDate: Long?):Boolean{
    if(pUDate!=null){
        val tempPuConversion = DateTime.fromUnix(pUDate)
        val tempToday = DateTime.now().plus(DateTime.nowLocal().offset.time)
        // Unlocked when the pickup's date is the device's today (now plus the local offset, as the
        // trip days are built) or the day before it.
        if((tempPuConversion.date == tempToday.date) || (tempPuConversion.date == tempToday.minus(TimeSpan(1000.0 * 3600 * 24)).date)){
            return true
        }
    }
    return false
}

private fun zeroBeforeNumber(numberToCheck:Int):String{
    // Pads to two digits, e.g. 7 -> "07".
    return if(numberToCheck < 10){ "0"+numberToCheck } else{ numberToCheck.toString() }
}

fun epochToStringForListMainFrame(timeToConvert: Long?,startDate:Long?):String{
    if(timeToConvert != null && startDate != null){
        val dateTime = DateTime.fromUnix(timeToConvert)
        val tempStartDate = DateTime.fromUnix(startDate)
        // Times not after startDate show "#Error" instead of a time.
        if(dateTime > tempStartDate){
            return epochToString(timeToConvert)
        }
        else{
            return  "#Error"
        }
    }
    return "-"
}

fun needToChangeColorOnDateTime(timeToConvert: Long?):Boolean{
    if(timeToConvert != null){
        val tempComparedTime = DateTime.fromUnix(timeToConvert)

        // Compares the month only, not the year.
        if(DateTime.now().month != tempComparedTime.month){
            return true
        }
        return false
    }
    return false
}

/**
 * Helper fun to convert time to 12hr mode, from assumingly mHour = 0..24 & mMinute = 0..60
 */
private fun changeTimeTo12Hr(mHour:Int,mMinute:Int):String{
    return if(mHour > 12 && mHour != 0) "${mHour-12} : $mMinute PM" else if(mHour != 0) "${mHour} : $mMinute AM" else "12 : $mMinute PM"
}

/**
 * Rebuilds the picker labels (yesterday through seven days ahead) and maps each label
 * to its start time and the trips falling on that date.
 */
fun placeDataOnHMap(){
    // Labels are rebuilt from scratch: index 0 is Yesterday, 1 Today, 2 Tomorrow, and 3 to 8 are
    // month/day strings.
    datesForPicker = emptyList()
    nextDateStartIndex = 0
    for(traverseDates in 0..8){
        if(traverseDates > 2){
            datesForPicker = datesForPicker.plus(
                listOf(
                    fromDateGetString(
                        traverseDates
                    )
                )
            )
        }
        else if(traverseDates == 2){
            datesForPicker = datesForPicker.plus(listOf("Tomorrow"))
        }
        else if(traverseDates == 1){
            datesForPicker = datesForPicker.plus(listOf("Today"))
        }
        else {
            datesForPicker = datesForPicker.plus(
                listOf(
                    "Yesterday"
                )
            )
        }
        // The label just appended sits at traverseDates, keeping keys aligned with indexes. Calls
        // must run in ascending order because each scan continues from nextDateStartIndex.
        availDates[datesForPicker[traverseDates]] = Pair(convertCustomDateToUnix(traverseDates), getSpecificTrips(traverseDates ))

    }
}

private fun convertCustomDateToUnix(dateIndex:Int):Long{
    // Index n maps to now plus (n - 1) days, so index 1 is now and index 0 is one day back.
    return DateTime.now().plus(TimeSpan(1000.0 * 3600 * 24 * dateIndex)).minus(TimeSpan(1000.0 * 3600 * 24)).unixMillisLong
}

private fun fromDateGetString(dateIndex:Int):String{
    val date = DateTime.now().plus(TimeSpan(1000.0 * 3600 * 24 * dateIndex)).minus(TimeSpan(1000.0 * 3600 * 24))
    // month1 is already 1-based.
    return "${date.month1}/${date.dayOfMonth}"
}


/**
 * @param hashKey is a string representing the key to our collection array (is the date )
 */
fun fromKeyFindLong(hashKey:String):Long?{
    return availDates[hashKey]?.first
}

/**
 * Collects, from the sorted global trip list, the consecutive trips falling on the demanded date
 * and remembers the index where the following date's trips start.
 */
private fun getSpecificTrips(indexOfDemandDate:Int):ArrayList<TripModel>{
    val finalTrips = ArrayList<TripModel>()
    var foundTrips = false
    var reachedNextDate = false
    // Starts where the previous date stopped; an empty list gives an empty range.
    for(currentElOfList in nextDateStartIndex..globalTripList.size-1){
        var localOffset = DateTime.nowLocal().offset.time
        // Trips without a pickup time compare against -99 and never match.
        val tripDateConv = if(globalTripList[currentElOfList].pickDatetime != null) DateTime.fromUnix(globalTripList[currentElOfList].pickDatetime!!) else null

        // The target day is now, plus the local offset, plus (index - 1) days; both day and month
        // must match.
        if(DateTime.now().plus(
                localOffset).plus(
                TimeSpan(1000.0 * 3600 * 24 * indexOfDemandDate)).minus(TimeSpan(1000.0 * 3600 * 24)).dayOfMonth == (if(tripDateConv!=null) tripDateConv.dayOfMonth else -99) && DateTime.now().plus(
                localOffset).plus(
                TimeSpan(1000.0 * 3600 * 24 * (indexOfDemandDate))).minus(TimeSpan(1000.0 * 3600 * 24)).month0 == (if(tripDateConv != null) tripDateConv.month0 else -99)){
            finalTrips.add(globalTripList[currentElOfList])
            foundTrips = true
        }
        else if(foundTrips){
            nextDateStartIndex = currentElOfList
            reachedNextDate = true
        }
        if(reachedNextDate)
            break
    }
    return finalTrips
}

/**
 * Date of "Yesterday", "Today" or otherwise tomorrow, as month/day or, with changeDateFormat, day/month.
 */
fun getDateInString(demandDate:String,changeDateFormat:Boolean):String{
    // Any key other than Today or Yesterday is treated as tomorrow.
    val dayOffset = if(demandDate == "Today") 0 else if(demandDate == "Yesterday") -1 else 1
    val tempCurrentTimeZone = DateTime.nowLocal().offset.time
    val tempGetTimeDate = DateTime.now().plus(tempCurrentTimeZone).plus(TimeSpan(1000.0 * 3600 * 24 * dayOffset))

    return if(changeDateFormat) "${tempGetTimeDate.dayOfMonth}/${tempGetTimeDate.month1}" else "${tempGetTimeDate.month1}/${tempGetTimeDate.dayOfMonth}"
}

/**
 * Short weekday name for a picker key; the relative keys also get their date appended.
 */
fun getDayOfWeekTrips(dateKey:String,formatDDMM:Boolean):String{
    val localOffset = DateTime.nowLocal().offset.time
    // Stored keys use their start time; otherwise only Yesterday shifts back a day, and any other
    // key means today.
    val weekday = if(availDates[dateKey] != null) DateTime.fromUnix(availDates[dateKey]?.first!!).plus(localOffset).dayOfWeek else{
        val yesterday = if(dateKey == "Yesterday") -1 else 0
        DateTime.fromUnix(DateTime.now().plus(
            TimeSpan(1000.0 * 3600 * 24 * yesterday)).plus(localOffset).unixMillisLong).dayOfWeek
    }
    return if(dateKey == "Tomorrow" || dateKey == "Today" || dateKey == "Yesterday"){
        // First three letters of the weekday name, e.g. "Mon".
        val dayName = DayOfWeek.get(weekday.index0).toString().substring(0,3)
        "$dayName ${getDateInString(dateKey,formatDDMM)}"
    }else{
        DayOfWeek.get(weekday.index0).toString().substring(0,3)
    }
}

fun getUnixNow():Long{
    return DateTime.nowUnixLong()
}

fun getResForDefaultDate(mDate:Long):Long{
    // Remainder modulo 86400; for a seconds value this is seconds past UTC midnight, e.g. 90000 ->
    // 3600.
    return mDate % 86400
}
