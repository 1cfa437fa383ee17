/*
 * Sends trip requests to the IQ_Trips controller, each authorized with the logged-in token. Most
 * of them go through apiCall, whose callback gets the decoded result, an empty result when the
 * server is unreachable, or null otherwise. storeLocations and pushFormsData-style filling of
 * DriverID and CarNo from loggedInInfo happen before the request is queued. updateTripStop runs
 * its own coroutine and client.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.applicationDispatcher
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.CarLocation
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReportResponse
import com.jetbrains.handson.mpp.mobile.http.DataModels.Trip.SignatureResponse
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResultArray
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripResponse
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The driver's trips: the list, state changes, stop times, GPS fixes and signatures.
 */
class TripAPI {
    /**
     * Resolved from controllerURL when the object is built.
     */
    internal var baseURL = controllerURL("IQ_Trips")

    fun getTrips(callback: (BaseResult<TripResponse>?) -> Unit) =
        apiCall("TripAPI", BaseResult.serializer(TripResponse.serializer()), { BaseResult() }, callback) {
            get<String>("$baseURL/GetTrips") { authorize() }
        }

    /**
     * Reports a change of the trip to tripState, with where the driver is.
     */
    fun updateRoute(gpsReport: GPSReport, tripState: Int, informMTA: Boolean, callback: (BaseResult<GPSReportResponse>?) -> Unit) =
        updateRoute(gpsReport, tripState, informMTA, null, callback)

    /**
     * The same, with the driver's reason (a cancellation's) sent as the query parameter reason.
     */
    fun updateRoute(gpsReport: GPSReport, tripState: Int, informMTA: Boolean, reason: String?, callback: (BaseResult<GPSReportResponse>?) -> Unit) =
        apiCall("TripAPI", BaseResult.serializer(GPSReportResponse.serializer()), { BaseResult() }, callback) {
            // Only sent when a reason is given, and URL-encoded, so "no show" becomes
            // "&reason=no%20show".
            val reasonParameter = if (reason != null) "&reason=${reason.encodeURLParameter()}" else ""
            // tripState goes as its number and informMTA as true or false; the GPS report is the
            // JSON body.
            post<String>("$baseURL/UpdateRoute?tripState=$tripState&informMTA=$informMTA$reasonParameter") {
                authorize()
                jsonBody(GPSReport.serializer(), gpsReport)
            }
        }

    fun updateTripStop(tripStopID: String, realPickUpTime: Long?, realDropOffTime: Long?, callback: (BaseResult<Boolean>?) -> Unit) {
        baseURL += "/UpdateTripStop?tripStopID=$tripStopID" +
                (realPickUpTime?.let { "&realPickUpTime=$it" } ?: "") +
                (realDropOffTime?.let { "&realDropOffTime=$it" } ?: "")
        // A separate client with tripStopClientConfig; the token is handed over directly and the
        // client is closed after the request returns.
        GlobalScope.launch(applicationDispatcher) {
            val client = HttpClient(tripStopClientConfig)
            updateTripStopRequest(client, callback, loggedInInfo.token ?: "")
            client.close()
        }
    }

    fun storeLocations(location: CarLocation, callback: (BaseResultArray?) -> Unit) {
        // Writes into the caller's location: DriverID is 0 here when no driver is logged in, and
        // CarNo prefers the car's number over the driver's.
        location.DriverID = loggedInInfo.driver?.driverID?.toLong() ?: 0
        location.CarNo = loggedInInfo.car?.CarNo ?: loggedInInfo.driver?.CarNo ?: ""
        // Answers as BaseResultArray, and an empty BaseResultArray when the server is unreachable.
        apiCall("TripAPI", BaseResultArray.serializer(), { BaseResultArray() }, callback) {
            post<String>("$baseURL/StoreLocations") {
                authorize()
                jsonBody(CarLocation.serializer(), location)
            }
        }
    }

    fun saveSignature(tripID: String, signatureType: String, signedIn: Boolean, encodedImage: String, callback: (BaseResult<SignatureResponse>?) -> Unit) =
        apiCall("TripAPI", BaseResult.serializer(SignatureResponse.serializer()), { BaseResult() }, callback) {
            post<String>("$baseURL/SaveSignature") {
                authorize()
                // The four values are wrapped in one SaveSignature body.
                jsonBody(SaveSignature.serializer(), SaveSignature(tripID, signatureType, signedIn, encodedImage))
            }
        }
}
