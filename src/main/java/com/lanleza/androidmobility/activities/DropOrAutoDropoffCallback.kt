/*
 * Retries a drop-off route update through a retry dialog. Each attempt sends the stored GPS report
 * with either the auto-drop-off or the drop state, and hands the reply to DropOrAutoDropoffResult.
 * Cancelling only closes the activity's progress dialog.
 */
package com.lanleza.androidmobility.activities

import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.http.TripAPI

class DropOrAutoDropoffCallback(
        private val gpsReport: GPSReport, private val isAutoDropOff: Boolean,
        private val trip: TripModel, private val activity: MainActivity, private val updateView: Boolean) : CommDialogRetry.ICommDialogRetry {
    override fun OnPerformRequest() {
        // The third argument is true only when the trip's provider_ordering equals "CTG" exactly.
        TripAPI().updateRoute(gpsReport, if (isAutoDropOff) TripState.AUTO_DROPPED_OFF.state else TripState.DROP.state,
                trip.provider_ordering == "CTG",
                DropOrAutoDropoffResult(trip,isAutoDropOff, activity, updateView))
    }

    override fun OnCancelRetry() {
        activity.runOnUiThread{
            activity.progressBar!!.dismiss()
        }
    }

}
