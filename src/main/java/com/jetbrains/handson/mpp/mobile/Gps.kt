/*
 * Collects GPS fixes and batches them to the trip API. Each fix adds its distance from the
 * previous one to driverDist and joins Positions. gps_checkGPS sends once that distance passes the
 * server threshold, but not within 3 s of the last send, or once the server interval elapses.
 * sendGPS folds Positions into one location carrying a polyline and queues it in pendingLocations.
 * Only one upload runs at a time, tracked by lastSendCount.
 */
package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.CarLocation
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.CarPosition
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResultArray
import com.jetbrains.handson.mpp.mobile.http.TripAPI
import com.soywiz.klock.DateTime

import java.util.ArrayList

import kotlinx.coroutines.sync.Mutex

@get:Synchronized @set:Synchronized
var lastTimeLocationSend: Long = 0;
@get:Synchronized @set:Synchronized
var driverDist: Double = 0.0;
@get:Synchronized @set:Synchronized
var lastLocation: CarPosition? = null;
@get:Synchronized @set:Synchronized
var pendingLocations: ArrayList<CarPosition> = ArrayList<CarPosition>();
@get:Synchronized @set:Synchronized
var lastSendCount: Int = 0;
@get:Synchronized @set:Synchronized
var mutex: Mutex = Mutex();
fun gps_onNewGPSLocation(pos: CarPosition) {
    if(lastLocation!=null)
        driverDist+= degreesToMeters(lastLocation!!.lat,lastLocation!!.lng,pos.lat,pos.lng)
    lastLocation=pos
    Positions.add(pos)
    gps_checkGPS()
}
fun gps_checkGPS() {
    // Example: with log_distance 100 and interval_time 30, moving 150 waits until 3 s have passed
    // since the last send, and standing still sends after 30 s.
    var sinceLastSend = DateTime.now().unixMillisLong - lastTimeLocationSend

    // send when moved far enough (and not too soon), or when the interval has elapsed
    if (driverDist > lanleZaServerInfo.log_distance!!&& sinceLastSend > 3000 || sinceLastSend > (lanleZaServerInfo.interval_time!! * 1000)) sendGPS()
}
fun sendGPS() {

    lastTimeLocationSend=DateTime.now().unixMillisLong;
    driverDist=0.0
     var location:CarPosition?;
    // With no new fixes, a copy of the last known one is resent with an empty polyline; the fix
    // itself may still be pending with its route.
    if(Positions.size==0) {
        location= lastLocation?.let { last -> CarPosition().apply { UnixTime=last.UnixTime; Status=last.Status; TripID=last.TripID; Speed=last.Speed
            Heading=last.Heading; Accuracy=last.Accuracy; lat=last.lat; lng=last.lng; RoadName=last.RoadName } };
        location?.polyline="";
    }
    else
    {
        location=Positions[Positions.size-1];
        location.polyline=polyline_encode(Positions)
        Positions.clear()
    }
    if(location==null)return
    pendingLocations.add(location)
    // A nonzero count means an upload is in flight, so this location waits in the queue.
    if(lastSendCount>0)return
    lastSendCount= pendingLocations.size;
     var locationObject= CarLocation()

    locationObject.positions= pendingLocations;
    TripAPI().storeLocations(locationObject,{ result: BaseResultArray? ->
        if(result!=null&& result?.code==10) {
            // On code 10, only the entries that were sent are removed from the front, so locations
            // queued meanwhile stay.
            repeat(lastSendCount) {
                pendingLocations.removeAt(0)
            }
        }
        else if(pendingLocations.count()>30)
        {
            // A failed upload keeps the queue for retry, but drops its 11 oldest entries once it
            // grows past 30.
            repeat(11){pendingLocations.removeAt(0)}
        }
        lastSendCount=0
    })
}
