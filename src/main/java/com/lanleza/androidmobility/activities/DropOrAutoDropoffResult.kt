/*
 * Handles the response to a drop or auto-drop-off update as a plain function callback. On success
 * it records the new trip state and, if asked, reloads the task list. Otherwise it marks the
 * progress bar request as failed.
 */
package com.lanleza.androidmobility.activities

import android.util.Log
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReportResponse
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState

class DropOrAutoDropoffResult(
    private val trip: TripModel,
    private val isAutoDropOff: Boolean,
    private val activity: MainActivity,
    private val updateView: Boolean)  : (BaseResult<GPSReportResponse>?) -> Unit {

    override fun invoke(result: BaseResult<GPSReportResponse>?) {

        if(result != null && result.code == 10 && result.result != null) {

            // fromTripState keeps the old state, and both tripState and toTripState become DROP,
            // or AUTO_DROPPED_OFF for an auto drop-off.
            trip.fromTripState = trip.tripState
            trip.tripState = if (isAutoDropOff) TripState.AUTO_DROPPED_OFF else TripState.DROP
            trip.toTripState = if (isAutoDropOff) TripState.AUTO_DROPPED_OFF else TripState.DROP

            activity.runOnUiThread {

                activity.progressBar!!.dismiss()

                if (updateView) {

                    // Refetches the trips rather than only redrawing the adapter.
                    TaskListFragment.instance.fetchTrips()
                }
            }
            return
        } else if (result != null && result.status == "CONNECTION_FAILURE") {

            Log.d("MainActivity", "CONNECTIVITY ISSUE")

            activity.runOnUiThread {

                activity.progressBar!!.requestFailed()
            }

            return
        }

        // Null results and codes other than 10 end here.
        activity.runOnUiThread {

            activity.progressBar!!.requestFailed()
        }
    }
}
