package com.lanleza.androidmobility.views

import android.util.Log

import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.http.TripAPI

/**
 * Retry callback that reports a trip's step from fromState to toState. Only when the server
 * accepts it does the trip move (toState becomes current, nextState the next step); then the row
 * is redrawn and callback hears true. Giving up on the retry tells callback false. reason, read
 * when the request is sent, goes with it (a cancellation's).
 */
class SendStatusRetry(
    private val gpsReport: GPSReport,
    private val fromState: TripState,
    private val toState: TripState,
    private val item: TripModel,
    private val nextState: TripState,
    private val view: TripInfoView,
    private val callback: TripInfoView.IStatusListener?,
    private val reason: () -> String? = { null }) : CommDialogRetry.ICommDialogRetry {

    override fun OnPerformRequest() {

        gpsReport.fromState = fromState.state
        gpsReport.toState = toState.state

        // The last argument is true only for trips whose provider_ordering is "CTG".
        TripAPI().updateRoute(gpsReport, toState.state, item.provider_ordering == "CTG", reason()) { result ->

            if (result != null && result.code == 10 && result.result != null) {

                item.fromTripState = fromState
                item.tripState = toState
                item.toTripState = nextState

                MainActivity.instance.runOnUiThread {
                    MainActivity.instance.progressBar?.dismiss()

                    val listener = view.viewListener
                    if (listener != null)
                        listener.notifyUpdateItemChanged(view.adapterPosition, true)
                    else
                        view.loadTripModel(item, null, view.adapterPosition)

                    callback?.OnSendStatusCompleted(true)
                }
            } else {
                if (result != null && result.status == "CONNECTION_FAILURE")
                    Log.d("TripInfoView", "CONNECTIVITY ISSUE")

                MainActivity.instance.runOnUiThread { MainActivity.instance.progressBar?.requestFailed() }
            }
        }
    }

    override fun OnCancelRetry() {
        MainActivity.instance.runOnUiThread {
            MainActivity.instance.progressBar?.dismiss()
            callback?.OnSendStatusCompleted(false)
        }
    }
}
