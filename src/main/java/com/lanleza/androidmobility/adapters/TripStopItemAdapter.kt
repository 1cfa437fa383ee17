/*
 * Lists a trip's stops in a RecyclerView and lets the user record when each stop is picked up and
 * dropped off. onBindViewHolder enables each row's controls from the stop's recorded times and the
 * trip's state, then setupListeners attaches click handlers. Address taps send the stop's
 * coordinates to the view holder's map marker. Pick and drop taps open a CommDialogRetry kept in
 * MainActivity.instance.progressBar that runs TripAPI.updateTripStop; on success the time is
 * written into the TripStop object in items, so later binds show the new state.
 */
package com.lanleza.androidmobility.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.lanleza.androidmobility.views.TripInfoView
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.Models.TripStop
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.http.TripAPI
import com.jetbrains.handson.mpp.mobile.tripStopReports

class TripStopItemAdapter constructor(private val trip: TripModel, val items: List<TripStop>, val context: Context, val tripInfoView: TripInfoView) : RecyclerView.Adapter<TripStopItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripStopItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tripstopcomponent_activity, parent, false)
        return TripStopItemViewHolder(view, tripInfoView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TripStopItemViewHolder, position: Int) {
        holder.txtStopAddress.text = items[position].address
        // Pick is enabled only for a stop without a pick-up time, and only while the trip's state
        // number lies strictly between CONFIRM and DROP.
        holder.btnPick.isEnabled = (items[position].realPickUpTime == null && trip.tripState.state > TripState.CONFIRM.state && trip.tripState.state < TripState.DROP.state)
        // Drop needs a pick-up time and no drop-off time under the same trip-state window, so a
        // stop moves from pick to drop and a row never has both buttons enabled.
        holder.btnDrop.isEnabled = (items[position].realPickUpTime != null && items[position].realDropOffTime == null && trip.tripState.state > TripState.CONFIRM.state && trip.tripState.state < TripState.DROP.state)
        // Once a drop-off time exists the address and its label are disabled, matching what the
        // drop success handler sets on the row.
        holder.txtStopAddress.isEnabled = items[position].realDropOffTime == null
        holder.txtStopAddressLabel.isEnabled = items[position].realDropOffTime == null

        // Listeners are set again on every bind because a recycled holder still carries the
        // handlers of the stop it showed before; each closure captures this position.
        setupListeners(holder, position)
    }

    private fun setupListeners(holder: TripStopItemViewHolder, itemPos: Int){
        holder.txtStopAddress.setOnClickListener {
            var latitude = items[itemPos].latitude!!
            var longitude = items[itemPos].longitude!!
            // The marker type is the 1-based stop number, so the stop at position 0 sends 1; a
            // stop whose latitude or longitude is null makes !! throw on tap.
            holder.showOnMap(itemPos + 1, latitude, longitude)
        }

        holder.txtStopAddressLabel.setOnClickListener {
            var latitude = items[itemPos].latitude!!
            var longitude = items[itemPos].longitude!!
            holder.showOnMap(itemPos + 1, latitude, longitude)
        }

        holder.btnPick.setOnClickListener {
            // progressBar holds one dialog shared through MainActivity, so any dialog left from an
            // earlier request is closed before it is replaced.
            if(MainActivity.instance.progressBar != null){
                MainActivity.instance.progressBar?.dismiss()
            }

            // The dialog gets the request as OnPerformRequest and a cancel handler; the response
            // callback ends it with dismiss on success or requestFailed otherwise.
            MainActivity.instance.progressBar = CommDialogRetry(context, R.string.update_trip, R.string.please_wait, R.string.comm_error_retry, object : CommDialogRetry.ICommDialogRetry {
                override fun OnPerformRequest() {
                    // Sends the current time as pick-up and resends the stop's stored drop-off
                    // time unchanged.
                    TripAPI().updateTripStop(items[itemPos].ID.toString(), System.currentTimeMillis(), items[itemPos].realDropOffTime) { res ->
                        if (res != null && res.code == 10 && res.result != null) {
                            // Success means code 10 with a non-null result. The time is read again
                            // here, so the stored pick-up can be slightly later than the one sent.
                            items[itemPos].realPickUpTime = System.currentTimeMillis()
                            // Dialog and button changes run inside runOnUiThread; if no activity
                            // is current, nothing here runs.
                            MainActivity.CurrentActiveActivity?.runOnUiThread {
                                MainActivity.instance.progressBar!!.dismiss()
                                // A row recycled for another stop meanwhile is left alone; this
                                // stop's next bind sets its buttons from the stored times.
                                if (holder.bindingAdapterPosition == itemPos) {
                                    holder.btnPick.isEnabled = false
                                    holder.btnDrop.isEnabled = true
                                }
                            }
                        } else if (res != null && res.status == "CONNECTION_FAILURE") {
                            // Connection failures only add a log line; both failure branches hand
                            // the error to the dialog through requestFailed.
                            Log.d("MainActivity", "CONNECTIVITY ISSUE")
                            MainActivity.instance.runOnUiThread {
                                MainActivity.instance.progressBar!!.requestFailed()
                            }
                        } else {
                            MainActivity.instance.runOnUiThread {
                                MainActivity.instance.progressBar!!.requestFailed()
                            }
                        }
                    }
                }

                override fun OnCancelRetry() {
                    MainActivity.CurrentActiveActivity?.runOnUiThread {
                        // Cancelling only closes the dialog; the stop's times stay as they were.
                        MainActivity.instance.progressBar!!.dismiss()
                    }
                }
            })
            MainActivity.instance.progressBar!!.show()
        }

        holder.btnDrop.setOnClickListener {
            if(MainActivity.instance.progressBar != null){
                MainActivity.instance.progressBar?.dismiss()
            }

            MainActivity.instance.progressBar = CommDialogRetry(context, R.string.update_trip, R.string.please_wait, R.string.comm_error_retry, object : CommDialogRetry.ICommDialogRetry {
                override fun OnPerformRequest() {
                    // Drop resends the stored pick-up time and sends the current time as drop-off.
                    TripAPI().updateTripStop(items[itemPos].ID.toString(), items[itemPos].realPickUpTime, System.currentTimeMillis()) { res ->
                        if (res != null && res.code == 10 && res.result != null) {
                            // As with pick-up, the time is read again after the response rather
                            // than reused from the request.
                            items[itemPos].realDropOffTime = System.currentTimeMillis()
                            MainActivity.CurrentActiveActivity?.runOnUiThread {
                                MainActivity.instance.progressBar!!.dismiss()
                                // Matches the bind rules for a dropped-off stop, so the row stays
                                // consistent after rebinding; a row recycled for another stop is
                                // left alone.
                                if (holder.bindingAdapterPosition == itemPos) {
                                    holder.btnDrop.isEnabled = false
                                    holder.txtStopAddress.isEnabled = false
                                    holder.txtStopAddressLabel.isEnabled = false
                                }
                            }
                        } else if (res != null && res.status == "CONNECTION_FAILURE") {
                            Log.d("MainActivity", "CONNECTIVITY ISSUE")
                            MainActivity.instance.runOnUiThread {
                                MainActivity.instance.progressBar!!.requestFailed()
                            }
                        } else {
                            MainActivity.instance.runOnUiThread {
                                MainActivity.instance.progressBar!!.requestFailed()
                            }
                        }
                    }
                }

                override fun OnCancelRetry() {
                    MainActivity.CurrentActiveActivity?.runOnUiThread {
                        MainActivity.instance.progressBar!!.dismiss()
                    }
                }
            })
            MainActivity.instance.progressBar!!.show()
        }
    }

    // A failed update queues the stop for a later report
    private fun updateTripStop(holder: TripStopItemViewHolder, tripStop: TripStop){
        TripAPI().updateTripStop(tripStop.ID.toString(), tripStop.realPickUpTime, tripStop.realDropOffTime) { res ->
            if (res != null && res.code == 10 && res.result != null) {
                return@updateTripStop
            }
            tripStopReports.add(tripStop)
        }
    }
}
