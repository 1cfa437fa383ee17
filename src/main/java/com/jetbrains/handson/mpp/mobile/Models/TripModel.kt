/*
 * Holds one trip as the driver app shows it: addresses, times, map points, client and insurance
 * contacts, stops, state and money amounts. The Trip-based constructor converts a server Trip by
 * copying its stops, turning seconds into milliseconds and replacing missing money values with
 * zero, then hands everything to initValues, which also derives toTripState from tripState. The
 * explicit constructor also goes through initValues, while the shortest one sets fields directly
 * and leaves state, coordinates and phones at their defaults. compareTrips diffs two models after
 * a poll, and sortTime and offset read and shift the stored times.
 */
package com.jetbrains.handson.mpp.mobile.Models

import com.jetbrains.handson.mpp.mobile.http.Models.Trip.Trip
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState

/**
 * Open so it can be extended; every field has a default, so the no-argument constructor gives a
 * blank trip.
 */
open class TripModel {
    /**
     * Stays -1 until a constructor sets a real id.
     */
    var id : Int = -1
    var pickAddress : String=""
    var dropAddress : String=""

    //for map
    var startLat : Double? = 0.0
    var startLng : Double? = 0.0
    var endLat : Double? = 0.0
    var endLng : Double? = 0.0

    //for services_list
    var clientLOS:String?=""
    /**
     * Holds the server's LogisticCode in the Trip constructor and is empty in the explicit
     * constructor.
     */
    var insuranceLOS:String?=""

    var clientName:String =""
    /**
     * From the Trip constructor, clientPhone comes from customer_phone and insurancePhone from
     * Cust_Phone.
     */
    var clientPhone:String = ""
    var insuranceName:String=""
    var insurancePhone:String =""
    var provider_ordering=""
    var tripStops : List<TripStop> = listOf()
    var tripState : TripState= TripState.CONFIRM
    var fromTripState : TripState = TripState.CONFIRM
    /**
     * Next state offered to the driver, computed by nextToTripState inside initValues; it stays
     * CONFIRM when the shortest constructor is used.
     */
    var toTripState : TripState= TripState.CONFIRM
    var tripComments=""
    var showArriveProximity = true
    var showDropOffProximity = true
    var driverNotes=""
    var selected = false
    //driver money
    var pickDatetime : Long? = null
    /**
     * Both times are in milliseconds: the Trip constructor multiplies the server's seconds by
     * 1000, and offset adds seconds times 1000.
     */
    var dropDatetime : Long? = null
    var driverMoneyAmt: Float = 0.0F
    var showMoneyToDriver = false
    var driverCollectMoney: Float = 0.0F
    var driverTollsAmount: Float = 0.0F
    var showDriverCollectMoney = false
    var tollsFlag = false

    var blackCarFund : Float = 0.0F
    var extrasMoney: Float = 0.0F
    var tollMoney: Float = 0.0F
    var congestionMoney: Float = 0.0F
    var salesTaxMoney: Float = 0.0F
    var subTotalMoney: Float = 0.0F
    var totalMoney: Float = 0.0F
    /**
     * Filled from the server's TotalAmount, kept apart from totalMoney, which comes from
     * TotalMoney.
     */
    var totalPrice: Float = 0.0F
    /**
     * Set by the Trip and explicit constructors only; the shortest constructor leaves it false.
     */
    var assignedTrip: Boolean = false

    /**
     * The client's id from the server, -1 when unknown.
     */
    var clientId: Int = -1
    /**
     * True for a wheelchair trip (the client's level of service names a wheelchair); the driver is
     * then asked for a photo after the pick-up.
     */
    var warningHandicap: Boolean = false

    constructor()

    constructor(currentTrip: Trip) : this() {
        var listOfStops : MutableList<TripStop> = mutableListOf()
        //loop through stops
        for(i in 0..currentTrip.TripStops.count()-1){
            var tempStop = currentTrip.TripStops[i]
            var tripStop = TripStop(tempStop.ID,tempStop.TripID,tempStop.Address,tempStop.Latitude,tempStop.Longitude,
                    tempStop.PickUpTime,tempStop.DropOffTime,tempStop.WaitingTime,tempStop.Description,
                    tempStop.Comment,tempStop.TripStopType,tempStop.RealPickUpTime,tempStop.RealDropOffTime,tempStop.OrderNum)
            listOfStops.add(tripStop)
        }
        // a trip counts as assigned when it has stops
        assignedTrip = listOfStops.isNotEmpty()

        val tri_id = currentTrip.ID.toInt()
        // The !! here and on PUSchedule, End_Date and provider_ordering throw NullPointerException
        // when the server omits them, and the next line throws too when no TripState has this
        // number.
        val tri_trip_State = currentTrip.Trip_State!!.toInt()
        val trip_State: TripState = getTripState(tri_trip_State)!!
        val start_Address = currentTrip.Start_Address
        val end_Address = currentTrip.End_Address
        // Seconds become milliseconds, e.g. 90 becomes 90000.
        val puSchedule = currentTrip.PUSchedule!!.toLong() * 1000L
        val end_Date = currentTrip.End_Date!!.toLong() * 1000L
        val cust_SurName = currentTrip.Cust_SurName
        val cust_Phone = currentTrip.Cust_Phone
        val carrier = currentTrip.carrier
        val customer_phone = currentTrip.customer_phone
        val provider_ordering = currentTrip.provider_ordering!!
        val start_Lat = currentTrip.Start_Lat
        val start_Lon = currentTrip.Start_Lon
        val end_Lat = currentTrip.End_Lat
        val end_Lon = currentTrip.End_Lon
        val client_LOS = currentTrip.Client_LOS
        val logisticCode = currentTrip.LogisticCode
        // Each missing money amount or flag becomes 0.0F or false, so initValues never receives
        // null for them.
        val driverMoneyAmt : Float = currentTrip.DriverMoneyAmt ?: 0.0F
        val showMoneyToDriver  : Boolean = currentTrip.ShowMoneyToDriver ?: false
        val driverCollectMoney : Float = currentTrip.DriverCollectMoney ?: 0.0F
        val driverTollsAmount : Float = currentTrip.DriverTollsAmount ?: 0.0F
        val showDriverCollectMoney : Boolean = currentTrip.ShowDriverCollectMoney ?: false
        val tollsFlag : Boolean = currentTrip.tollsFlag ?: false
        val blackCarFundMoney : Float = currentTrip.BlackCarFundMoney ?: 0.0F
        val extrasMoney : Float = currentTrip.ExtrasMoney ?: 0.0F
        val tollMoney : Float = currentTrip.TollMoney ?: 0.0F
        val congestionMoney : Float = currentTrip.CongestionMoney ?: 0.0F
        val salesTaxMoney : Float = currentTrip.SalesTaxMoney ?: 0.0F
        val subTotalMoney : Float = currentTrip.SubTotalMoney ?: 0.0F
        val totalMoney : Float = currentTrip.TotalMoney ?: 0.0F
        val totalAmount : Float = currentTrip.TotalAmount ?: 0.0F
        // Null and empty remarks both become an empty string.
        val trip_Comments = if (!currentTrip.SpRemarks.isNullOrEmpty()){
            currentTrip.SpRemarks!!
        } else {
            ""
        }
        val driverNotes: String = currentTrip.Driver_Notes ?: ""

        // Cust_Phone fills the cust_Phone slot and customer_phone the customer_phone slot, so
        // initValues stores Cust_Phone as insurancePhone and customer_phone as clientPhone;
        // LogisticCode becomes insuranceLOS.
        initValues(tri_id,trip_State,start_Address,end_Address,puSchedule,end_Date,cust_SurName,cust_Phone,carrier
                ,customer_phone,provider_ordering,start_Lat,start_Lon,end_Lat,end_Lon,client_LOS,logisticCode, driverMoneyAmt, showMoneyToDriver, driverCollectMoney, driverTollsAmount, showDriverCollectMoney,
            tollsFlag, blackCarFundMoney, extrasMoney,tollMoney, congestionMoney, salesTaxMoney, subTotalMoney, totalMoney, totalAmount, trip_Comments, listOfStops, assignedTrip, driverNotes)

        // Set after initValues because initValues touches neither clientId nor warningHandicap;
        // the wheelchair test is a case-insensitive substring match, so "WHEELCHAIR VAN" also sets
        // it.
        clientId = currentTrip.ClientID ?: -1
        // Client_LOS is the level of service, e.g. "Ambulatory" or "Wheelchair".
        warningHandicap = client_LOS.contains("wheelchair", ignoreCase = true)
    }

    constructor(tripId:Int, tripState: TripState, PickAddress:String, DropAddress:String,pickDateTime:Long,dropDateTime:Long
                , ClientName:String, ClientPhone:String, InsuranceName:String, InsurancePhone:String, ProviderOrdering:String, start_Lat:Double?
                , start_Lon:Double?, end_Lat:Double?, end_Lon:Double?, driverMoneyAmt : Float, showMoneyToDriver : Boolean, driverCollectionMoney : Float, driverTollsAmount : Float
                , showDriverCollectMoney : Boolean, tollsFlag : Boolean, blackCarFundMoney : Float, extrasMoney : Float, tollMoney : Float, congestionMoney : Float
                , salesTaxMoney : Float, subTotalMoney : Float, totalMoney : Float,totalAmount : Float, tripStops : List<TripStop>, assignedTrip : Boolean, DriverNotes: String) : this() {
        // The phones are passed in crossed order because initValues stores its cust_Phone
        // parameter as insurancePhone and customer_phone as clientPhone, so each phone lands in
        // the field of its own name. Both LOS values and tripComments are passed empty, and
        // clientId stays -1 and warningHandicap false.
        initValues(tripId,tripState,PickAddress,DropAddress,pickDateTime,dropDateTime
                ,ClientName,InsurancePhone,InsuranceName
                ,ClientPhone,ProviderOrdering,start_Lat,start_Lon,end_Lat,end_Lon,"","", driverMoneyAmt, showMoneyToDriver, driverCollectionMoney, driverTollsAmount,
             showDriverCollectMoney, tollsFlag, blackCarFundMoney,extrasMoney, tollMoney, congestionMoney, salesTaxMoney, subTotalMoney, totalMoney, totalAmount, "", tripStops, assignedTrip, DriverNotes)
    }


    constructor(tri_id: Int, PickAddress : String, DropAddress : String, pickDateTime: Long, dropDateTime : Long,
                ClientName:String, InsuranceName:String,
                ProviderOrdering : String, driverMoneyAmt : Float, showMoneyToDriver : Boolean,
                driverCollectMoney : Float, driverTollsAmount : Float, showDriverCollectMoney : Boolean, tollsFlag : Boolean,
                blackCarFund : Float, extrasMoney: Float,
                tollAmount: Float, congestionAmount: Float,salesTaxAmount: Float,
                subTotalAmount: Float,
                totalMoneyAmount: Float,
                totalAmount: Float,
                tripStops : List<TripStop>, driverNotes : String) : this() {
        // Assigns fields directly without initValues, so tripState and toTripState stay CONFIRM,
        // coordinates stay 0.0, phones and LOS values stay empty and assignedTrip stays false.
        this.id = tri_id
        this.pickAddress = PickAddress
        this.dropAddress = DropAddress
        this.pickDatetime = pickDateTime
        this.dropDatetime = dropDateTime
        this.clientName = ClientName
        this.insuranceName = InsuranceName
        this.provider_ordering = ProviderOrdering
        this.driverMoneyAmt = driverMoneyAmt
        this.showMoneyToDriver = showMoneyToDriver
        this.driverCollectMoney = driverCollectMoney
        this.driverTollsAmount = driverTollsAmount
        this.showDriverCollectMoney = showDriverCollectMoney  
        this.tollsFlag = tollsFlag  
        this.blackCarFund = blackCarFund 
        this.extrasMoney = extrasMoney
        this.tollMoney = tollAmount
        this.congestionMoney = congestionAmount
        this.salesTaxMoney = salesTaxAmount
        this.subTotalMoney = subTotalAmount
        this.totalMoney = totalMoneyAmount
        this.totalPrice = totalAmount
        this.tripStops = tripStops
        this.driverNotes = driverNotes
    }

    /**
     * Shared by the Trip and explicit constructors; it copies every argument into a field and
     * derives toTripState, but does not set clientId, warningHandicap or fromTripState.
     */
    private fun initValues(tripId: Int, tripState: TripState, startAddress: String, endAddress: String, pickDateTime: Long, dropDateTime: Long,
                   cust_SurName: String, cust_Phone: String, carrier: String, customer_phone: String, provider_ordering: String, start_Lat: Double?, start_Lon: Double?,
                   end_Lat: Double?, end_Lon: Double?, clientLOS: String?, insuranceLOS: String?, driverMoneyAmt : Float, showMoneyToDriver : Boolean,
                   driverCollectionMoney : Float, driverTollsAmount : Float, showDriverCollectMoney : Boolean, tollsFlag : Boolean,
                   blackCarFundMoney : Float, extrasMoney : Float, tollMoney : Float, congestionMoney : Float, salesTaxMoney : Float, 
                   subTotalMoney : Float, totalMoney : Float,totalAmount : Float, tripComments : String, listOfStops : List<TripStop>, assignedTrip: Boolean, driverNotes : String){
        id = tripId
        this.tripState = tripState
        // Must follow the tripState assignment, since nextToTripState reads tripState; swapping
        // the two lines would compute the step after the default CONFIRM.
        toTripState = nextToTripState()
        pickAddress = startAddress
        dropAddress = endAddress
        pickDatetime = pickDateTime
        dropDatetime = dropDateTime
        this.startLat = start_Lat
        this.startLng = start_Lon
        this.endLat = end_Lat
        this.endLng = end_Lon

        this.clientLOS = clientLOS
        this.insuranceLOS = insuranceLOS

        clientName = cust_SurName
        // The phone parameters cross over: customer_phone becomes clientPhone and cust_Phone
        // becomes insurancePhone.
        clientPhone = customer_phone
        insuranceName = carrier
        insurancePhone = cust_Phone
        this.provider_ordering = provider_ordering

        this.driverMoneyAmt = driverMoneyAmt
        this.showMoneyToDriver = showMoneyToDriver
        this.driverCollectMoney = driverCollectionMoney
        this.driverTollsAmount = driverTollsAmount
        this.showDriverCollectMoney = showDriverCollectMoney  
        this.tollsFlag = tollsFlag  
        this.blackCarFund = blackCarFundMoney 
        this.extrasMoney = extrasMoney
        this.tollMoney = tollMoney
        this.congestionMoney = congestionMoney
        this.salesTaxMoney = salesTaxMoney
        this.subTotalMoney = subTotalMoney
        this.totalMoney = totalMoney
        this.totalPrice = totalAmount

        this.tripComments = tripComments
        tripStops = listOfStops

        this.assignedTrip = assignedTrip
        this.driverNotes = driverNotes
    }

    //see what changed in big polling
    companion object {
        /**
         * Returns only the changed fields, keyed by fixed names and holding the new trip's values
         * as strings; identical trips give an empty map. Money, coordinates, stops and phones are
         * not compared. A change in tripComments fills both NOTES and TRIP_COMMENTS.
         */
        fun compareTrips(oldTrip: TripModel, newTrip: TripModel): HashMap<String,String> {
            val diffMap = HashMap<String, String>()
            if (oldTrip.clientName != newTrip.clientName){
                diffMap["CLIENT_NAME"] = newTrip.clientName
            }
            if (oldTrip.pickAddress != newTrip.pickAddress){
                diffMap["START_ADDRESS"] = newTrip.pickAddress
            }
            if (oldTrip.dropAddress !=    newTrip.dropAddress){
                diffMap["END_ADDRESS"] = newTrip.dropAddress
            }
            // A null time is written as the string "null"; other times are written as millisecond
            // numbers.
            if (oldTrip.pickDatetime !=   newTrip.pickDatetime){

                diffMap["START_TIME"] = newTrip.pickDatetime.toString()
            }
            if (oldTrip.dropDatetime !=   newTrip.dropDatetime){
                diffMap["END_TIME"] = newTrip.dropDatetime.toString()
            }
            if (oldTrip.tripComments !=   newTrip.tripComments){
                diffMap["NOTES"] = newTrip.tripComments
            }
            // States are compared by their state number, and the new state is stored through its
            // toString().
            if (oldTrip.tripState.state != newTrip.tripState.state){
                diffMap["TRIP_STATE"] = newTrip.tripState.toString()
            }
            if (oldTrip.driverNotes != newTrip.driverNotes) {
                diffMap["DRIVER_NOTES"] = newTrip.driverNotes
            }
            if (oldTrip.tripComments != newTrip.tripComments) {
                diffMap["TRIP_COMMENTS"] = newTrip.tripComments.toString()
            }
            return diffMap
        }

    }

    /**
     * Before SIGN (by state number) the trip sorts by pick-up time, from SIGN on by drop-off time;
     * it is null when the chosen time is null.
     */
    val sortTime: Long?
      get() {
          return if (tripState.state < TripState.SIGN.state)  pickDatetime else dropDatetime
      }

    /**
     * Linear search by state number; returns null when nothing matches, which the Trip
     * constructor's !! turns into a NullPointerException.
     */
    private fun getTripState(trip_state: Int) : TripState?{
        TripState.values().forEach { state ->
            if(state.state == trip_state){
                return state
            }

        }
        //if we reach this line something went wrong
        return null
    }

    // the state after ordinal 2 is five steps ahead, otherwise the next one;
    // call-out and auto states are skipped once, cancel states fall back to CONFIRM
    private fun nextToTripState(): TripState {
        val currTripIdx = tripState.ordinal
        // Works on enum ordinals, not state numbers. Ordinal 2 jumps to ordinal 7, any other goes
        // to the next ordinal, and the modulo wraps the last ordinal back to 0.
        var newNextStep : TripState = TripState.values()[if (currTripIdx == 2) (currTripIdx + 5) % TripState.values().size else (currTripIdx + 1) % TripState.values().size]
        when (newNextStep) {
            TripState.CALL_OUT -> {
                val oldNextStep = newNextStep.ordinal
                // The second hop uses the same ordinal rule, and its result is kept even if it is
                // another state this when would step past.
                newNextStep = TripState.values()[if (oldNextStep == 2) (oldNextStep + 5) % TripState.values().size else (oldNextStep + 1) % TripState.values().size]
            }
            TripState.AUTO_ARRIVE -> {
                val oldNextStep = newNextStep.ordinal
                newNextStep = TripState.values()[if (oldNextStep == 2) (oldNextStep + 5) % TripState.values().size else (oldNextStep + 1) % TripState.values().size]
            }
            TripState.AUTO_DROPPED_OFF -> {
                val oldNextStep = newNextStep.ordinal
                newNextStep = TripState.values()[if (oldNextStep == 2) (oldNextStep + 5) % TripState.values().size else (oldNextStep + 1) % TripState.values().size]
            }
            // Every cancel state resets the next step to CONFIRM instead of moving along the enum.
            TripState.CANCEL_REQUEST -> {
                newNextStep = TripState.CONFIRM
            }
            TripState.CANCELLED_AT_DOOR -> {
                newNextStep = TripState.CONFIRM
            }
            TripState.CANCEL -> {
                newNextStep = TripState.CONFIRM
            }
            else -> {}
        }
        return newNextStep
    }

    fun offset(intervalSeconds: Long) {
        // Shifts both times by the interval; a negative interval moves them earlier. If either
        // time is null, the !! throws NullPointerException, and pickDatetime is already shifted
        // when dropDatetime is the null one.
        pickDatetime = pickDatetime?.plus(intervalSeconds * 1000)!!
        dropDatetime = dropDatetime?.plus(intervalSeconds * 1000)!!
    }

}
