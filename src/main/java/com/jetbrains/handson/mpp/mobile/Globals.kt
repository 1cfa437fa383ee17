/*
 * Holds app-wide mutable state: the active trip, logged-in driver, server settings, and buffers of
 * car positions and trip reports shared with the GPS code.
 */
package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.Models.TripStop
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.CarPosition
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.DriverLoginInfo
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa.ServerInfo
import com.jetbrains.handson.mpp.mobile.http.HTTPResultsListener

import java.util.ArrayList
import java.util.HashSet

var ActiveTrip: TripModel?=null
var IsPolylineEncoding=false;
var httpResultsListener : HTTPResultsListener?=null
var loggedInInfo=DriverLoginInfo();
/**
 * Fixes since the last send; sendGPS encodes them into one polyline and clears the list.
 */
var Positions=ArrayList<CarPosition>()
var tripReports=ArrayList<GPSReport>();
var tripStopReports=ArrayList<TripStop>()
var lanleZaServerInfo= ServerInfo()
var activeTrips= HashSet<Int>()

var baseAPIURL=""
var AppVersion=""
