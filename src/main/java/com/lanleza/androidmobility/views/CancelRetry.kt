package com.lanleza.androidmobility.views

import android.util.Log

import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.http.TripAPI
import kotlin.jvm.internal.Ref

/**
 * Retry callback that asks the server to cancel a trip, with the reason the driver typed or
 * picked (read from cancelReason when the request is sent). The trip becomes CANCEL_REQUEST only
 * when the server accepts it.
 */
class CancelRetry(
    private val gpsReport: GPSReport,
    private val item: TripModel,
    private val cancelReason: Ref.ObjectRef<String>,
    private val view: TripInfoView) : CommDialogRetry.ICommDialogRetry {

    override fun OnPerformRequest() {

        gpsReport.fromState = item.tripState.state
        gpsReport.toState = TripState.CANCEL_REQUEST.state

        TripAPI().updateRoute(gpsReport, TripState.CANCEL_REQUEST.state, item.provider_ordering == "CTG", cancelReason.element ?: "") { result ->

            if (result != null && result.code == 10 && result.result != null) {

                item.fromTripState = item.tripState
                item.tripState = TripState.CANCEL_REQUEST
                // No further step follows a cancellation request.
                item.toTripState = TripState.CANCEL_REQUEST

                MainActivity.instance.runOnUiThread {
                    MainActivity.instance.progressBar?.dismiss()

                    val listener = view.viewListener
                    if (listener != null)
                        listener.notifyUpdateItemChanged(view.adapterPosition, true)
                    else
                        view.loadTripModel(item, null, view.adapterPosition)
                }
            } else {
                if (result != null && result.status == "CONNECTION_FAILURE")
                    Log.d("TripInfoView", "CONNECTIVITY ISSUE")

                MainActivity.instance.runOnUiThread { MainActivity.instance.progressBar?.requestFailed() }
            }
        }
    }

    override fun OnCancelRetry() {
        MainActivity.instance.runOnUiThread { MainActivity.instance.progressBar?.dismiss() }
    }
}
