package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.DriverLoginInfo
import com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa.ServerInfo

// Function forms of the globals in Globals.kt, as their callers name them.
fun setLoggedInInfo(info: DriverLoginInfo) { loggedInInfo = info }
fun getLanleZaServerInfo(): ServerInfo = lanleZaServerInfo
fun setLanleZaServerInfo(info: ServerInfo) { lanleZaServerInfo = info }
fun setActiveTrip(trip: TripModel?) { ActiveTrip = trip }

// Extension forms of the DateTimeUtils.kt functions, as their callers name them.
fun Long?.isTripUnlocked(): Boolean = isTripUnlocked(this)
fun Long?.epochToStringForEachDay(comparedDate: Long?): String = epochToStringForEachDay(this, comparedDate)
fun Long?.unixToDateString(dtFormat: String?, assumeLocal: Boolean = false): String = unixToDateString(this, dtFormat, assumeLocal)
