/*
 * Mutable position record with coordinates, motion, status and road fields; the trip id defaults
 * to -1 and the time to 0.
 */
package com.jetbrains.handson.mpp.mobile.Models

class CarPositionModel {
    var Lat	:Double	= 0.0
    var Lng	:Double	= 0.0
    var Speed	:Float	= 0f
    var Heading:Float	= 0f
    var Accuracy:Float	= 0f
    var Status	:Int		= 0
    var TripID	:Long ? = -1
    var UnixTime:Long ? = 0
    var RoadName	:String	= ""
}
