/*
 * Models one trip stop: address, coordinates, planned and real pick-up and drop-off times, waiting
 * time, type and order; both secondary constructors call the empty one first.
 */
package com.jetbrains.handson.mpp.mobile.Models

class TripStop() {
    var address: String = ""
    /**
     * Coordinates default to 0.0 rather than null, so a non-null value does not prove they were
     * set.
     */
    var  latitude: Double? =0.0
    var longitude: Double? =0.0
    var Description: String = ""
    var Comment: String = ""
    var TripStopType:Int? =0
    var OrderNum:Int? = 0
    var ID: Long = 0
    var TripID: Long = 0
    var PickUpTime:Long? = null
    var DropOffTime:Long? = null
    var WaitingTime:Long? = null
    var realPickUpTime: Long? = null
    var realDropOffTime: Long? = null
    /**
     * Copies each argument into its matching property; Address, Latitude, Longitude and the two
     * Real times go to lowercase properties.
     */
    constructor(
        ID: Long,
        TripID: Long,
            Address: String,
            Latitude: Double?,
            Longitude: Double?,
            PickUpTime: Long?,
            DropOffTime: Long?,
            WaitingTime: Long?,
            Description: String,
            Comment: String,
            TripStopType:Int?,
            RealPickUpTime: Long?,
            RealDropOffTime: Long?,
            OrderNum:Int?

) : this() {
        this.ID = ID
        this.TripID = TripID
        this.address = Address
        this.latitude = Latitude
        this.longitude = Longitude
        this.PickUpTime = PickUpTime
        this.DropOffTime = DropOffTime
        this.WaitingTime = WaitingTime
        this.Description = Description
        this.Comment = Comment
        this.TripStopType = TripStopType
        this.realPickUpTime = RealPickUpTime
        this.realDropOffTime = RealDropOffTime
        this.OrderNum = OrderNum
    }

    /**
     * Sets only the address; IDs stay 0, coordinates 0.0 and times null.
     */
    constructor(stopAddress: String) : this() {
        this.address = stopAddress
    }

}
