/*
 * Sends one arrive or auto-arrive request for a trip through the retry dialog. OnPerformRequest
 * stamps the GPS report with the current and target states and sends it. Its callback updates the
 * trip model and then the progress bar. OnCancelRetry only dismisses the progress bar. On failure
 * the trip is left untouched and the request is marked failed.
 */
package com.lanleza.androidmobility.activities

import android.util.Log
import com.lanleza.androidmobility.adapters.TripItemAdapterView
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.http.TripAPI

class ArriveOrAutoArriveRetry(
    private val gpsReport: GPSReport,
    private val trip: TripModel,
    private val isAutoArrive: Boolean,
    private val activity: MainActivity,
    private val updateView: Boolean) : CommDialogRetry.ICommDialogRetry {

    override fun OnPerformRequest() {

        // Both states are written into the report before sending, so the report carries the
        // transition itself.
        gpsReport.fromState = trip.tripState.state
        gpsReport.toState = (if (isAutoArrive) TripState.AUTO_ARRIVE else TripState.ARRIVE).state

        // The target state is also passed separately, and the last argument is true only when
        // provider_ordering is exactly "CTG".
        TripAPI().updateRoute(
            gpsReport,
            (if (isAutoArrive) TripState.AUTO_ARRIVE else TripState.ARRIVE).state,
            trip.provider_ordering == "CTG"
        ) { result ->

            if(result != null && result.code == 10 && result.result != null) {

                // Success needs code 10 and a non-null result. The old state is kept first: a
                // manual arrive gives tripState ARRIVE and toTripState PICK, while auto-arrive
                // gives AUTO_ARRIVE and ARRIVE.
                trip.fromTripState = trip.tripState
                trip.tripState = if(isAutoArrive) TripState.AUTO_ARRIVE else TripState.ARRIVE
                trip.toTripState = if(!isAutoArrive) TripState.PICK else TripState.ARRIVE

                // The model is changed in the callback itself; only the progress bar and list
                // adapter are touched inside runOnUiThread.
                activity.runOnUiThread {

                    activity.progressBar!!.dismiss()

                    // When updateView is false, the task list is not redrawn.
                    if(updateView) {

                        (TaskListFragment.instance.tripList.adapter as TripItemAdapterView).notifyDataSetChanged()
                    }
                }
                return@updateRoute
            } else if (result != null && result.status == "CONNECTION_FAILURE") {

                Log.d("TripInfoView", "CONNECTIVITY ISSUE")

                MainActivity.instance.runOnUiThread {

                    MainActivity.instance.progressBar!!.requestFailed()
                }

                return@updateRoute
            }
            // Any other outcome, including a null result or a code other than 10, fails the same
            // way as a connection failure, just without the log line.
            MainActivity.instance.runOnUiThread {

                MainActivity.instance.progressBar!!.requestFailed()
            }
        }
    }

    /**
     * Cancelling sends nothing and leaves the trip unchanged.
     */
    override fun OnCancelRetry() {

        activity.runOnUiThread {

            activity.progressBar!!.dismiss()
        }
    }
}
