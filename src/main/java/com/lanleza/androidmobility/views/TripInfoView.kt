/*
 * Shows one trip as a card in a list: it fills in texts, prices, button states and visibility from
 * a TripModel, then wires up click handlers that move the trip forward through its states. The
 * Start button checks the last GPS fix against the pick-up or drop-off point. It then either sends
 * a status update through a retrying progress dialog on MainActivity or starts signature capture.
 * Map requests use the embedded map container when hasMap is set and are otherwise handed to
 * MainActivity.showTrip. loadTripModel must run first, because the listeners, the map helpers and
 * the touch handling all read the tripModel, viewListener and adapterPosition it stores.
 */
package com.lanleza.androidmobility.views

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.location.Location
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.model.Marker
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.ActivityTakeFromCustomer
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.adapters.TripItemAdapterView
import com.lanleza.androidmobility.adapters.TripStopItemAdapter
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.databinding.TripInfoViewBinding
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.lanleza.androidmobility.dialogs.DialogTripInformation
import com.lanleza.androidmobility.dialogs.TripCostDialog
import com.lanleza.androidmobility.map.MapControlListener
import com.lanleza.androidmobility.utils.Distance
import com.jetbrains.handson.mpp.mobile.epochToStringForEachDay
import com.jetbrains.handson.mpp.mobile.isTripUnlocked
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.jetbrains.handson.mpp.mobile.unixToDateString
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.MessageType
import com.jetbrains.handson.mpp.mobile.http.DispatcherAPI
import com.jetbrains.handson.mpp.mobile.http.DriverAPI
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.http.TripAPI
import kotlin.jvm.internal.Ref
import java.util.TimeZone

/**
 * Card view for one trip. It also implements MapControlListener for its own map container, so
 * marker clicks and map-ready events come back here.
 */
class TripInfoView : LinearLayout, MapControlListener {

    var tripAdapter: TripItemAdapterView? = null
    /**
     * The binding is null until onFinishInflate runs, so every access goes through a safe call.
     */
    var holder: TripInfoViewBinding? = null
    /**
     * When false, marker requests go to MainActivity.showTrip instead of the embedded map. Touches
     * on an unselected card are then taken by the card itself, and the background keeps its normal
     * selected/unselected look. When true, the background always uses the selected look.
     */
    var hasMap = false
    /**
     * Both this field and adapterPosition are stored by loadTripModel and passed back in
     * itemClicked, showTrip and notifyUpdateItemChanged.
     */
    var viewListener: TripInfoViewListener? = null
    var adapterPosition = RecyclerView.NO_POSITION
    var tripModel: TripModel? = null
    /**
     * Read once in the constructor. It flips which background means "selected" in setColor.
     */
    var inNightMode = false
    /**
     * Kept so that onMapReady can apply it to a map that did not exist yet when setShowMyLocation
     * was called.
     */
    var isMyLocationShown = false
    /**
     * Set by showMapMarker for pick-up and drop-off markers and read by hideMap to reopen the stop
     * list. showHideStops and hideMap clear it.
     */
    var showMapFromStops: Boolean = false

    /**
     * The layout is inflated into this view with attachToRoot true, so the binding made in
     * onFinishInflate finds the children directly under this view.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.trip_info_view, this, true)
        // With a null context the expression is null and matches no branch, so inNightMode stays
        // false.
        when (context?.resources?.configuration?.uiMode?.and(UI_MODE_NIGHT_MASK)) {
            UI_MODE_NIGHT_YES -> inNightMode = true
            UI_MODE_NIGHT_NO -> inNightMode = false
            UI_MODE_NIGHT_UNDEFINED -> inNightMode = false
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        holder = TripInfoViewBinding.bind(this)
        // loadTripModel registers the listener again, so this call is not the only registration.
        holder?.mapContainerRL?.setListener(this)
    }

    fun loadTripModel(item: TripModel, viewListener: TripInfoViewListener?, position: Int, showMapByDefault: Boolean = false)
    {
        tripModel = item
        this.viewListener = viewListener
        adapterPosition = position

        // States are compared by their integer state value. An active trip shows the next state it
        // can move to. A trip at or past CANCEL_REQUEST shows fromTripState instead.
        if (item.tripState.state < TripState.CANCEL_REQUEST.state)
            holder?.btnStart?.setText(item.toTripState.toString())
        else
            holder?.btnStart?.setText(item.fromTripState.toString())

        // The brackets show whenever any of the collect, tolls or extras labels is visible. For
        // example, with no tolls, no collect and extras 0F, all five views are GONE. With extras
        // 2.5F, only the extras label and the brackets appear.
        val hide = !item.tollsFlag && !item.showDriverCollectMoney && item.extrasMoney == 0F
        holder?.bracketLeft?.setVisibility(if (hide) View.GONE else View.VISIBLE)
        holder?.bracketRight?.setVisibility(if (hide) View.GONE else View.VISIBLE)
        holder?.txtCollect?.setVisibility(if (item.showDriverCollectMoney) View.VISIBLE else View.GONE)
        holder?.txtTolls?.setVisibility(if (item.tollsFlag) View.VISIBLE else View.GONE)
        holder?.txtExtras?.setVisibility(if (item.extrasMoney != 0F) View.VISIBLE else View.GONE)


        setColor(item.tripState.state, item.selected)

        // Start needs three things: the trip is still active, it is either before CONFIRM or
        // unlocked by its pick-up time, and, when sign-in is required, the trip is still ASSIGNED
        // or the driver is signed in. So an assigned trip can be confirmed without signing in, but
        // later steps cannot.
        if (MainActivity.REQUIRE_SIGN_IN)
            holder?.btnStart?.isEnabled = item.tripState.state < TripState.CANCEL_REQUEST.state && (item.tripState.state < TripState.CONFIRM.state || item.pickDatetime.isTripUnlocked()) && (item.tripState.state == TripState.ASSIGNED.state || MainActivity.Companion.IS_SIGNED_IN)
        else
            holder?.btnStart?.isEnabled = item.tripState.state < TripState.CANCEL_REQUEST.state && (item.tripState.state < TripState.CONFIRM.state || item.pickDatetime.isTripUnlocked())

        holder?.btnCancel?.isEnabled = item.tripState.state < TripState.CANCEL_REQUEST.state
        // The whole card is shown only for states at or below CANCEL_REQUEST, excluding DROP and
        // CANCELLED_AT_DOOR. All other states collapse it with GONE.
        val visibility = (item.tripState.state <= TripState.CANCEL_REQUEST.state && item.tripState.state != TripState.DROP.state
                && item.tripState.state != TripState.CANCELLED_AT_DOOR.state)
        visibility?.let {
            this.setVisibility(
                if (visibility) View.VISIBLE else View.GONE)
        }

        if (item.tripStops.isEmpty()) {
            holder?.txtNumStops?.text = ""
            holder?.btnExpandStops?.setVisibility(View.GONE)
            holder?.txtStops?.setVisibility(View.GONE)
        } else {
            holder?.txtNumStops?.text = item.tripStops.size.toString()
            holder?.btnExpandStops?.setVisibility(View.VISIBLE)
            holder?.txtStops?.setVisibility(View.VISIBLE)
        }

        holder?.let{
            it.txtCustomerName.setText(item.clientName)
        }

        // Only the first three characters of the insurance name are shown. "ABCDE" becomes "ABC",
        // and a shorter name such as "AB" is shown whole.
        var carrier = item.insuranceName
        if (item.insuranceName.length >= 3)
            carrier = item.insuranceName.substring(0, 3)

        // The total stays 0 unless the SHOW_PRICE_TO_DRIVERS setting is "1". It sums driver money,
        // collect money if shown, toll money plus driver tolls if tolled, congestion and extras.
        // For example, 20 + 5 + (3 + 2) + 1 + 4 gives 35.0, shown through Float.toString as
        // "35.0".
        var totalAmount = 0F
        val dbSetting = DB_Setting.getSetting("SHOW_PRICE_TO_DRIVERS", "1")
        if (dbSetting != null && dbSetting.settingValue == "1") {
            totalAmount = 0F + item.driverMoneyAmt + if (item.showDriverCollectMoney) item.driverCollectMoney else 0F
            totalAmount += if (item.tollsFlag) item.tollMoney + item.driverTollsAmount else 0F
            totalAmount = item.extrasMoney + (totalAmount + item.congestionMoney)
        }

        holder?.let {
            it.txtCarrier.setText(carrier)
            it.txtCurrency.setText("$")
            it.txtTripCost.setText(totalAmount.toString())
        }

        // Every price-related label below shares this one listener, so tapping any of them opens
        // the cost breakdown for the same trip.
        val cost = View.OnClickListener {
            val dialog = TripCostDialog(this@TripInfoView.getContext(), item)
            dialog.show()
        }

        // The two checks are mutually exclusive. Before PICK it navigates to the start
        // coordinates, and from PICK on to the end coordinates. A null coordinate throws through
        // the non-null assertions.
        val navigateListener = View.OnClickListener {
            if (item.tripState.state < TripState.PICK.state) { // Navigate to PICK UP
                holder?.mapContainerRL?.navigateTo(
                    item.startLat!!,
                    item.startLng!!
                )
            }
            if (item.tripState.state >= TripState.PICK.state) { // Navigate to DROP OFF
                holder?.mapContainerRL?.navigateTo(
                    item.endLat!!,
                    item.endLng!!
                )
            }
        }

        holder?.txtTripCost?.setOnClickListener(cost)
        holder?.txtCurrency?.setOnClickListener(cost)
        holder?.bracketRight?.setOnClickListener(cost)
        holder?.txtCollect?.setOnClickListener(cost)
        holder?.txtTolls?.setOnClickListener(cost)
        holder?.txtExtras?.setOnClickListener(cost)
        holder?.bracketLeft?.setOnClickListener(cost)

        holder?.txtStartAddress?.setText(item.pickAddress)
        // Once the trip reaches PICK, the pick-up address and its map button are disabled.
        holder?.txtStartAddress?.setEnabled(item.tripState.state < TripState.PICK.state)
        holder?.imgviewPickup?.setEnabled(item.tripState.state < TripState.PICK.state)
        // Trip times are the local clock written as UTC, so they are compared with the local now.
        val localNow = System.currentTimeMillis().let { it + TimeZone.getDefault().getOffset(it) }
        holder?.txtPuTime?.setText("(" + item.pickDatetime.epochToStringForEachDay(localNow) + ")")
        holder?.navigatetoImg?.setOnClickListener(navigateListener)
        holder?.txtEndAddress?.setText(item.dropAddress)
        holder?.txtDoTime?.setText("(" + item.dropDatetime.epochToStringForEachDay(localNow) + ")")
        // A new layout manager and stop adapter are set on every load, and the list starts hidden.
        holder?.rvTripstopcomponentList?.setLayoutManager(LinearLayoutManager(this.context))
        holder?.rvTripstopcomponentList?.setVisibility(View.GONE)
        holder?.rvTripstopcomponentList
            ?.setAdapter(TripStopItemAdapter(item, item.tripStops, this.context, this))
        holder?.mapContainerRL?.setListener(this)

        // showHideStops(false) clears showMapFromStops before hideMap reads it, so loading a trip
        // never reopens the stop list.
        showHideStops(false)

        hideMap()

        // The listeners capture the model and position stored above. They must be set again
        // whenever a different trip is loaded into this view.
        setListenerEvents(adapterPosition)

        // Opening the map by default means showing the pick-up marker, which has type 0.
        if (showMapByDefault)
            showMapMarker(0, item.startLat!!, item.startLng!!)
    }

    fun setShowMyLocation(enable: Boolean) {
        isMyLocationShown = enable
        // If the map is not created yet this call does nothing, and onMapReady applies the stored
        // flag later.
        holder?.mapContainerRL?.mMap?.showMyLocationEnabled(enable)
    }

    /**
     * On ACTION_DOWN for an unselected, active trip without an embedded map, the card takes the
     * whole touch and reports itemClicked, so its buttons do not receive it. Selected cards pass
     * touches on to their children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN && tripModel != null) {
            if (tripModel?.selected == true)
                return super.onInterceptTouchEvent(ev)
            else if (tripModel!!.tripState.state < TripState.CANCEL_REQUEST.state && !hasMap) {
                viewListener?.itemClicked(tripModel!!, adapterPosition)
                return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Called by the status-send path once a send finishes, with the result. sendStatus hands it to
     * SendStatusRetry.
     */
    interface IStatusListener {
        fun OnSendStatusCompleted(resultOK: Boolean)
    }

    /**
     * Used after a pick-up was confirmed while too far from the customer. Whatever the result, it
     * opens the customer photo screen with the meter-photo message, using request code
     * CODE_METER_PHOTO.
     */
    private class PickConfirmListener internal constructor(private val reference: TripInfoView, private val item: TripModel) : TripInfoView.IStatusListener {

        override fun OnSendStatusCompleted(resultOK: Boolean) {
            val intent = Intent(MainActivity.instance, ActivityTakeFromCustomer::class.java)
            intent.putExtra(ActivityTakeFromCustomer.MESSAGE_KEY, reference.context.getString(R.string.take_photo_of_meter))
            MainActivity.instance.startActivityForResult(intent, MainActivity.CODE_METER_PHOTO)              // this will start ActivityTakeFromCustomer
        }
    }

    /**
     * Used after a normal pick-up. On success for a trip flagged warningHandicap, it shows a
     * dialog that cannot be dismissed and asks for a photo. The wording depends on whether
     * insuranceName equals "XYZ". Markers are cleared after the capture button, or right away on
     * success without the flag.
     */
    private class SignatureStatusListener internal constructor(private val reference: TripInfoView, private val item: TripModel) : TripInfoView.IStatusListener {

        override fun OnSendStatusCompleted(resultOK: Boolean) {
            // The HUD workflow step runs on API 21 and above, whether or not the send succeeded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MainActivity.instance.advanceWorkflowInHudAfterOnboardingIsComplete(false)
            }
            if (resultOK && item.warningHandicap == true) {
                AlertDialog.Builder(reference.context)
                        .setTitle("Handicap trip")
                        .setCancelable(false)
                        .setMessage("Please take a photo of the customers " + (if (item.insuranceName == "XYZ") "disability card" else "wheelchair"))
                        .setPositiveButton("capture") { dialogInterface, i ->
                            val intent = Intent(MainActivity.instance, ActivityTakeFromCustomer::class.java)
                            intent.putExtra(ActivityTakeFromCustomer.CUSTOMER_ID_KEY, item.clientId)
                            MainActivity.instance.startActivityForResult(intent, MainActivity.CODE_HANDICAP_PHOTO)
                            reference.clearMapMarkers()
                        }
                        .show()
            } else if (resultOK) {
                reference.clearMapMarkers()
            }
        }
    }

    /**
     * Any existing progress dialog held by MainActivity is dismissed and replaced, so only one is
     * ever held. The retry action carries the from, to and following state and the optional
     * completion callback.
     */
    private fun sendStatus(
            item: TripModel,
            gpsReport: GPSReport,
            fromState: TripState,
            toState: TripState,
            nextState: TripState,
            callback: IStatusListener?
    ) {
        MainActivity.instance.progressBar?.dismiss()
        MainActivity.instance.progressBar = CommDialogRetry(
                context,
                R.string.update_trip,
                R.string.please_wait,
                R.string.comm_error_retry,
                SendStatusRetry(gpsReport, fromState, toState, item, nextState, this, callback))
        MainActivity.instance.progressBar!!.show()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setListenerEvents(position: Int) {
        val item = tripModel!!
        holder?.mapContainerRL?.findViewById<ImageButton>(R.id.navigate)
                ?.setOnClickListener {
                    // Warn when navigating to the drop off marker before the client is picked up
                    if (item.tripState.state < TripState.SIGN.state) {
                        // A tag of -1 marks the drop-off marker. Before SIGN, navigating to it
                        // needs confirmation. On "ok" the last clicked marker is read again and
                        // navigation goes there.
                        val isItDropOffMarker = holder?.mapContainerRL?.lastMarkerClicked?.tag == -1
                        if (isItDropOffMarker) {
                            AlertDialog.Builder(context)
                                    .setMessage("You did not PICK Client yet!\nAre you sure you want to navigate to DROP OFF point?")
                                    .setCancelable(true).setNegativeButton("CANCEL", null)
                                    .setPositiveButton("ok") { dialogInterface, i ->
                                        val lastMarkerClicked = holder?.mapContainerRL?.lastMarkerClicked
                                        if (lastMarkerClicked == null) {
                                            MainActivity.instance.runOnUiThread { Toast.makeText(context, "Please select a destination by pressing on a marker on the map first.", Toast.LENGTH_LONG).show() }
                                        } else {
                                            val lat = lastMarkerClicked.position?.latitude
                                            val lng = lastMarkerClicked.position?.longitude
                                            if (lat != null && lng != null) holder!!.mapContainerRL.navigateTo(lat, lng)
                                        }
                                    }
                                    .show()
                            // Returning here skips the plain navigation below. In this case,
                            // navigation only happens from the dialog's ok button.
                            return@setOnClickListener
                        }
                    }
                    // Warn when navigating to the pick up marker after the client is picked up
                    if (item.tripState.state >= TripState.SIGN.state) {
                        // A tag of 0 marks the pick-up marker. From SIGN on, navigating back to it
                        // needs the same kind of confirmation.
                        val isItPickUpMarker = holder?.mapContainerRL?.lastMarkerClicked?.tag == 0
                        if (isItPickUpMarker) {
                            AlertDialog.Builder(context)
                                    .setMessage("You PICKED UP Client!\nAre you sure you want to navigate to PICK UP point?")
                                    .setCancelable(true).setNegativeButton("CANCEL", null)
                                    .setPositiveButton("ok") { dialogInterface, i ->
                                        val marker = holder?.mapContainerRL?.lastMarkerClicked
                                        if (marker == null) {
                                            MainActivity.instance.runOnUiThread { Toast.makeText(context, "Please select a destination by pressing on a marker on the map first.", Toast.LENGTH_LONG).show() }
                                        } else {
                                            val lat = marker.position?.latitude
                                            val lng = marker.position?.longitude
                                            if (lat != null && lng != null) holder!!.mapContainerRL.navigateTo(lat, lng)
                                        }
                                    }.show()
                            return@setOnClickListener
                        }
                    }
                    // When no warning applies, it navigates straight to the last clicked marker,
                    // or asks the driver to pick one if none is set.
                    val lastMarkerClicked = holder?.mapContainerRL?.lastMarkerClicked
                    if (lastMarkerClicked == null) {
                        MainActivity.instance.runOnUiThread { Toast.makeText(context, "Please select a destination by pressing on a marker on the map first.", Toast.LENGTH_LONG).show() }
                    } else {
                        val lat = lastMarkerClicked.position?.latitude
                        val lng = lastMarkerClicked.position?.longitude
                        if (lat != null && lng != null) holder!!.mapContainerRL.navigateTo(lat, lng)
                    }
                }

        // Pick-up and drop-off buttons use marker types 0 and -1, the same tags that fillMarkers
        // gives their markers.
        holder?.imgviewPickup?.setOnClickListener { showMapMarker(0, item.startLat!!, item.startLng!!) }
        holder?.imgviewDropoff?.setOnClickListener { showMapMarker(-1, item.endLat!!, item.endLng!!) }
        // A single toggle listener is shared by the arrow, the stop count and the stops label. It
        // opens the list if it is not visible and closes it otherwise.
        View.OnClickListener() {
            showHideStops(holder!!.rvTripstopcomponentList.getVisibility() != View.VISIBLE)
        }.let {
            holder?.btnExpandStops?.setOnClickListener(it)
            holder?.txtNumStops?.setOnClickListener(it)
            holder?.txtStops?.setOnClickListener(it)
        }

        holder?.let {
            it.imgviewInformation.setOnClickListener {
                val dialog = DialogTripInformation(context, item)
                dialog.show()
            }
        }

        holder?.let {
            it.btnStart.setOnClickListener setOnClickListener@{
                // Without a GPS fix nothing is sent and the adapter is not notified, because the
                // lambda returns early.
                if (MainActivity.lastLocation == null) {
                    Toast.makeText(MainActivity.instance, "You need to have a valid GPS location first, please wait for a GPS fix", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                val latitude = MainActivity.lastLocation?.latitude ?: 0.0
                val longitude = MainActivity.lastLocation?.longitude ?: 0.0
                // The report is built once per click from the last fix and reused by whichever
                // status send follows. It carries the trip id, fromTripState, the current state
                // and two current timestamps.
                val gpsReport = GPSReport(
                        -1,
                        item.id.toLong(),
                        item.fromTripState.state,
                        item.tripState.state,
                        System.currentTimeMillis(),
                        latitude,
                        longitude,
                        System.currentTimeMillis())
                // Unlocked trips branch on the next state. Locked trips can only be sent toward
                // START, and only when toTripState is below START.
                if (item.pickDatetime.isTripUnlocked()) {
                    when (item.toTripState) {
                        TripState.CONFIRM -> {
                            // Confirming needs no location check, and START is passed as the state
                            // that follows.
                            sendStatus(item, gpsReport, item.tripState, item.toTripState, TripState.START, null)
                        }
                        TripState.START -> {
                            // When sign-in is required but missing, the click does nothing at all,
                            // including the adapter notification at the end.
                            if (MainActivity.REQUIRE_SIGN_IN && !MainActivity.Companion.IS_SIGNED_IN) return@setOnClickListener

                            sendStatus(item, gpsReport, item.tripState, item.toTripState, TripState.ARRIVE, null)
                        }
                        TripState.ARRIVE -> {
                            // Arriving first opens the trip information dialog by clicking its
                            // button.
                            holder?.imgviewInformation?.performClick()

                            val location: Location? = MainActivity.lastLocation
                            // Mock locations never advance the trip
                            if (location != null && !location.isFromMockProvider) {
                                // The tolerance comes from the switch_to_app_cust_dist setting and
                                // defaults to 50. The distance is measured to the start point, and
                                // the dialog text treats it as meters. For example, 80 m away with
                                // tolerance 50 asks for confirmation, while 30 m sends at once.
                                val tollerance = DB_Setting.getSetting("switch_to_app_cust_dist", "50")?.settingValue?.toInt() ?: 50
                                val currentArriveDistance = Distance.RadialDistance(location.latitude, location.longitude, item.startLat!!, item.startLng!!)

                                if (currentArriveDistance > tollerance) AlertDialog.Builder(context)
                                        .setMessage("You are currently too far away from the pick up point.\nDo you wish to continue?")
                                        .setCancelable(false)
                                        .setNegativeButton("CANCEL", null)
                                        .setPositiveButton("ARRIVE") { dialogInterface, i ->
                                            DriverAPI().sendMessage(MessageType.WRONG_ARRIVE.toString() + " " + currentArriveDistance + " meters away from the customer.", MessageType.WRONG_ARRIVE, MainActivity.lastLocation?.latitude?.toFloat(), MainActivity.lastLocation?.longitude?.toFloat(), item.id, ArriveMessageCallback)
                                            sendStatus(item, gpsReport, item.tripState, item.toTripState, TripState.PICK, null)
                                        }.show()
                                else
                                    sendStatus(item, gpsReport, item.tripState, item.toTripState, TripState.PICK, null)
                            }
                        }
                        TripState.PICK -> {
                            // Any showing progress dialog is closed before the pick-up check.
                            MainActivity.instance.progressBar?.dismiss()
                            val location: Location? = MainActivity.lastLocation
                            // Mock locations never advance the trip
                            if (location != null && !location.isFromMockProvider) {
                                val tollerance = DB_Setting.getSetting("switch_to_app_cust_dist", "50")?.settingValue?.toInt() ?: 50
                                // Pick-up distance is measured to the start coordinates. A
                                // confirmed far pick-up uses PickConfirmListener, which asks for a
                                // meter photo. A near pick-up uses SignatureStatusListener
                                // instead.
                                val currentArriveDistance = Distance.RadialDistance(location.latitude, location.longitude, item.startLat!!, item.startLng!!)

                                if (currentArriveDistance > tollerance) AlertDialog.Builder(context)
                                        .setMessage("You are currently too far away from " + item.clientName + ".\nDo you wish to continue?")
                                        .setCancelable(false)
                                        .setNegativeButton("CANCEL", null)
                                        .setPositiveButton("PICK") { dialogInterface, i ->
                                            DriverAPI().sendMessage(MessageType.WRONG_PICK_UP.toString() + " " + currentArriveDistance + " meters away from the customer.", MessageType.WRONG_PICK_UP, MainActivity.lastLocation?.latitude?.toFloat(), MainActivity.lastLocation?.longitude?.toFloat(), item.id, PickUpMessageCallback)
                                            sendStatus(item, gpsReport, item.tripState, item.toTripState, TripState.SIGN, PickConfirmListener(this, item))
                                        }
                                        .show()
                                else
                                    sendStatus(item, gpsReport, item.tripState, item.toTripState, TripState.SIGN, SignatureStatusListener(this, item))
                            }
                        }
                        TripState.SIGN -> {
                            // The SIGN step sends no status here and only starts signature
                            // capture.
                            takeSignature(item, TripState.SIGN, context)
                        }
                        TripState.DROP -> {
                            val location: Location? = MainActivity.lastLocation
                            // Mock locations never advance the trip
                            if (location != null && !location.isFromMockProvider) {
                                val tollerance = DB_Setting.getSetting("switch_to_app_cust_dist", "50")?.settingValue?.toInt() ?: 50
                                // Drop-off distance is measured to the end coordinates. Both the
                                // near path and the confirmed far path end in signature capture,
                                // and the far path also reports WRONG_DROP_OFF.
                                val currentArriveDistance = Distance.RadialDistance(location.latitude, location.longitude, item.endLat!!, item.endLng!!)

                                if (currentArriveDistance > tollerance) AlertDialog.Builder(context)
                                        .setMessage("You are currently too far away from the drop off point.\nDo you wish to continue?")
                                        .setCancelable(false)
                                        .setNegativeButton("CANCEL", null)
                                        .setPositiveButton("DROP") { dialogInterface, i ->
                                            DriverAPI().sendMessage(MessageType.WRONG_DROP_OFF.toString() + " " + currentArriveDistance + " meters away from the drop off point.", MessageType.WRONG_DROP_OFF, MainActivity.lastLocation?.latitude?.toFloat(), MainActivity.lastLocation?.longitude?.toFloat(), item.id, DropOffMessageCallback)
                                            takeSignature(item, TripState.DROP, context)
                                        }
                                        .show()
                                else
                                    takeSignature(item, TripState.DROP, context)
                            }
                        }
                        else -> {}
                    }
                } else if (item.toTripState.state < TripState.START.state) {
                    sendStatus(item, gpsReport, item.tripState, item.toTripState, TripState.START, null)
                }
                // This runs right after any branch that did not return, even while a confirmation
                // dialog or a status send is still pending.
                viewListener?.notifyUpdateItemChanged(position, true)
            }
            // A long press cancels only a selected trip with a GPS fix, and consuming it returns
            // true. Otherwise it returns false, and without a fix a toast explains why.
            it.btnCancel.setOnLongClickListener setOnLongClickListener@{
                if (item.selected && MainActivity.lastLocation != null) {
                    // The same reason holder is given to CancelReasonWatcher,
                    // PredefinedMessagesCallback and CancelRetry, so all three share one reason
                    // value that can change after the dialog opens.
                    val cancelReason = Ref.ObjectRef<String>()
                    cancelReason.element = ""
                    val predefinedMessages = Ref.ObjectRef<Any>()
                    predefinedMessages.element = listOf<Any>()
                    // Only the positive button does anything. "No" just closes the dialog.
                    val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                // The location is read again when "Yes" is pressed. The report
                                // names CANCEL_REQUEST as its target state.
                                val lastLocation = MainActivity.lastLocation!!
                                val latitude = lastLocation.latitude
                                val longitude = lastLocation.longitude
                                val gpsReport = GPSReport(-1,
                                        item.id.toLong(),
                                        item.fromTripState.state,
                                        TripState.CANCEL_REQUEST.state,
                                        System.currentTimeMillis(),
                                        latitude,
                                        longitude,
                                        System.currentTimeMillis())
                                // This uses the same single progress-dialog slot as sendStatus,
                                // with CancelRetry as the retry action.
                                MainActivity.instance.progressBar?.dismiss()
                                MainActivity.instance.progressBar = CommDialogRetry(
                                        context,
                                        R.string.update_trip,
                                        R.string.please_wait,
                                        R.string.comm_error_retry,
                                        CancelRetry(gpsReport, item, cancelReason, this))
                                MainActivity.instance.progressBar!!.show()
                            }
                        }
                    }
                    val builder = AlertDialog.Builder(context).setMessage("Are you sure you want to cancel this trip?")
                    val inflater = LayoutInflater.from(context)
                    val cancelationView: View
                    cancelationView = inflater.inflate(R.layout.cancelation_view, null)
                    val cancellationReasons = cancelationView.findViewById<RecyclerView>(R.id.cancellation_reasons_list)
                    cancellationReasons.setLayoutManager(LinearLayoutManager(cancelationView.context))
                    val enterReason = cancelationView.findViewById<EditText>(R.id.enter_reason_text)
                    enterReason.addTextChangedListener(CancelReasonWatcher(cancelReason))
                    val dispatcherApi = DispatcherAPI()
                    val callback = PredefinedMessagesCallback(predefinedMessages, cancellationReasons, cancelReason, enterReason)
                    // The predefined reasons are requested asynchronously. The callback gets the
                    // list view, the text field and the shared reason holder to fill them in.
                    dispatcherApi.getPredefinedMessages(callback)
                    builder.setView(cancelationView).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show()
                    return@setOnLongClickListener true
                } else if (MainActivity.lastLocation == null) {
                    Toast.makeText(MainActivity.instance, "You need to have a valid GPS location first, please wait for a GPS fix", Toast.LENGTH_LONG).show()
                }
                false
            }
        }
    }

    /**
     * For SIGN it uses the client name and pick-up address. For DROP it uses the logged-in
     * driver's full name and drop-off address. Any other state leaves both messages empty. The
     * short message takes the form "sign/yyyy_MM_dd" or "dropoff/yyyy_MM_dd", built from the
     * pick-up time, and is passed with the trip id to MainActivity.takeSignature.
     */
    internal fun takeSignature(trip: TripModel, tripState: TripState, context: Context) {
        var onScreenMsg = ""
        var oneWordMsg = when (tripState) {
            TripState.SIGN -> "sign"
            TripState.DROP -> "dropoff"
            else -> ""
        }
        var address = when (tripState) {
            TripState.SIGN -> trip.pickAddress
            TripState.DROP -> trip.dropAddress
            else           -> ""
        }

        when (tripState) {
            TripState.SIGN -> onScreenMsg = "<b>" + trip.clientName + "</b>" + " please sign in order to confirm your pickup from <b>" + address + "</b>"
            TripState.DROP -> onScreenMsg = "<b>" + loggedInInfo.driver?.fullName + "</b> please sign in order to confirm your drop off to <b>" + address + "</b>"
            else -> {}
        }

        if (trip.pickDatetime != null)
            oneWordMsg += "/" + trip.pickDatetime.unixToDateString("yyyy_MM_dd", true)

        MainActivity.instance.takeSignature(trip.id.toString(), oneWordMsg, onScreenMsg, trip)
    }

    fun initMap() {
        holder?.mapContainerRL?.InitMap()
    }

    @SuppressLint("ResourceType")
    private fun setColor(tripState: Int, isSelected: Boolean) {
        var isSelected = isSelected
        if (hasMap) isSelected = true
        if (tripState < TripState.CANCEL_REQUEST.state) {
            if (inNightMode) {
                if (isSelected) setBackgroundResource(R.drawable.rounded_background_grey) else setBackgroundResource(R.drawable.rounded_background_white)
            } else {
                if (isSelected) setBackgroundResource(R.drawable.rounded_background_white) else setBackgroundResource(R.drawable.rounded_background_grey)
            }
        } else {
            setBackgroundResource(R.drawable.rounded_background_canceled)
        }
    }

    /**
     * The stop list reopens only when the map was opened for a pick-up or drop-off marker. The
     * flag is cleared either way.
     */
    private fun hideMap() {
        holder?.mapContainerRL?.setVisibility(View.GONE)
        if (showMapFromStops) {
            showHideStops(true)
        }
        showMapFromStops = false
    }

    fun clearMapMarkers() {
        holder?.mapContainerRL?.let {
            it.clearMapMarkers()
        }
    }

    /**
     * The arrow shows an up-pointing triangle while the list is open and a down-pointing one while
     * it is closed. Any toggle clears showMapFromStops.
     */
    fun showHideStops(show: Boolean) {
        holder?.rvTripstopcomponentList?.let {
            it.visibility = if (show) View.VISIBLE else View.GONE
        }

        if (show) {
            holder?.let {
                it.btnExpandStops.text = "\u25B2"
            }
        } else {
            holder?.let {
                it.btnExpandStops.text = "\u25BC"
            }
        }

        showMapFromStops = false
    }

    fun clearMap() {
        holder?.mapContainerRL?.mMap?.clear()
    }

    /**
     * Nothing happens beyond a toast if map initialisation did not succeed. Without an embedded
     * map, the request is handed to MainActivity. Otherwise the container is shown and markers are
     * filled. If the map does not exist yet, it is initialised and onMapReady fills the markers
     * later.
     */
    fun showMapMarker(markerType: Int, lat: Double, lng: Double) {
        val  mapInitCode = MainActivity.MapInitCode
        if (mapInitCode != ConnectionResult.SUCCESS) {
            Toast.makeText(MainActivity.instance, "Google map initialization failed due to " + MainActivity.mapInitCode, Toast.LENGTH_SHORT).show()
            return
        }
        if (!hasMap) {
            MainActivity.instance.showTrip(tripModel!!, markerType, lat, lng, viewListener, adapterPosition)
            return
        }
        holder?.mapContainerRL?.let {
            it.visibility = View.VISIBLE
        }
        if (holder?.mapContainerRL?.mMap != null) {
            fillMarkers(markerType)
        } else {
            holder?.mapContainerRL?.InitMap()
        }

        // This is true for pick-up (0) and drop-off (-1) and false for stop markers numbered from
        // 1.
        showMapFromStops = markerType < 1

        // If the map is still being initialised, mMap is null and no point is shown yet.
        holder?.mapContainerRL?.mMap?.showPoint(markerType, lat, lng)
    }

    fun setButtonsVisibility(startVisibility: Int, cancelVisibility: Int) {
        holder?.btnStart?.setVisibility(startVisibility)
        holder?.btnCancel?.setVisibility(cancelVisibility)
    }

    // Marker types: 0 pick up, -1 drop off, 1.. trip stops
    private fun fillMarkers(markerType: Int) {
        // All markers are redrawn. The one whose tag matches markerType becomes lastMarkerClicked,
        // so the navigate button targets it. Without a model, nothing changes.
        val item = tripModel ?: return

        clearMapMarkers()
        var requestedMarker: Marker? = null

        if (item.startLat != null && item.startLng != null) {
            if ((markerType == 0))
                requestedMarker = holder?.mapContainerRL?.mMap?.addMarker(item.startLat!!, item.startLng!!, 0)
            else
                holder?.mapContainerRL?.mMap?.addMarker(item.startLat!!, item.startLng!!, 0)
        }

        if (item.endLat != null && item.endLng != null) {
            if (markerType == -1 && requestedMarker == null)
                requestedMarker = holder?.mapContainerRL?.mMap?.addMarker(item.endLat!!, item.endLng!!, -1)
            else
                holder?.mapContainerRL?.mMap?.addMarker(item.endLat!!, item.endLng!!, -1)
        }

        // The stop number advances even for stops without coordinates, so tags follow list
        // position. For example, with markerType 2 and stops [A without coordinates, B], B gets
        // tag 2 and becomes the requested marker.
        var stopNum = 1
        if (item.tripStops.isNotEmpty()) {
            for (it in item.tripStops){
                if (it.latitude != null && it.longitude != null) {
                    if (markerType == stopNum && requestedMarker == null) requestedMarker = holder?.mapContainerRL?.mMap?.addMarker(it.latitude!!, it.longitude!!, stopNum)
                    else holder?.mapContainerRL?.mMap?.addMarker(it.latitude!!, it.longitude!!, stopNum)
                }
                stopNum++
            }
        }
        holder?.mapContainerRL?.let {
            it.lastMarkerClicked = requestedMarker
        }
    }

    override fun onBackPressed() {
        MainActivity.instance.onBackPressed()
    }

    override fun markerClicked(marker: Marker?) {
        holder?.mapContainerRL?.lastMarkerClicked = marker
    }

    /**
     * -2 matches no tag, so every marker is drawn and lastMarkerClicked is reset to null. The
     * stored my-location flag is then applied to the new map.
     */
    override fun onMapReady() {
        fillMarkers(-2)
        holder?.mapContainerRL?.mMap?.showMyLocationEnabled(isMyLocationShown)

    }

    override fun onMapToggle() {

    }

    companion object {
        /**
         * Sends the report and state through TripAPI, with a RouteUpdateCallback built from the
         * same report.
         */
        fun updateRouteCall(gpsReport: GPSReport, tripState: Int, informMTA: Boolean) {
            TripAPI().updateRoute(gpsReport, tripState, informMTA, RouteUpdateCallback(gpsReport))
        }
    }
}
