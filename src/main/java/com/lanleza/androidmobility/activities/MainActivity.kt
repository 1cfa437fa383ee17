/*
 * Hosts the driver's session after login and sends each event that reaches it to a screen or a
 * server call. A location broadcast that carries a Location becomes a CarPosition for the shared
 * GPS logic and lights the GPS LED. It is then checked against the active trip's pick-up and
 * drop-off, which can start an auto-arrive or auto drop-off inside a CommDialogRetry. Dispatcher
 * packets come through MqttReceiver and end in the handle methods, which swap screens in
 * content_view with showFragment and hideFragment. Two timers resend queued trip reports and
 * remind of unconfirmed trips, and the companion object holds state shared across the process,
 * such as lastLocation and the current activity.
 */
package com.lanleza.androidmobility.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.MapsInitializer
import com.jetbrains.handson.mpp.mobile.ActiveTrip
import com.jetbrains.handson.mpp.mobile.Models.Form
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.globalTripList
import com.jetbrains.handson.mpp.mobile.gps_checkGPS
import com.jetbrains.handson.mpp.mobile.gps_onNewGPSLocation
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.CarPosition
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.MessageType
import com.jetbrains.handson.mpp.mobile.http.DriverAPI
import com.jetbrains.handson.mpp.mobile.http.HTTPResultsListener
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.http.TripAPI
import com.jetbrains.handson.mpp.mobile.httpResultsListener
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.jetbrains.handson.mpp.mobile.mqtt.GenericPacketRequest
import com.jetbrains.handson.mpp.mobile.mqtt.TripReloadRequest
import com.jetbrains.handson.mpp.mobile.mqtt.TripRequest
import com.jetbrains.handson.mpp.mobile.mqtt.TripResult
import com.jetbrains.handson.mpp.mobile.tripReports
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.Sounds.RecordVoiceMailButton
import com.lanleza.androidmobility.Sounds.VoiceMailManager
import com.lanleza.androidmobility.Sounds.VoiceMailProvider
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.databinding.ContentMainBinding
import com.lanleza.androidmobility.databinding.MainActivityBinding
import com.lanleza.androidmobility.databinding.MenuHeaderBinding
import com.lanleza.androidmobility.definitions.Preferences
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.lanleza.androidmobility.floating.FloatingManager
import com.lanleza.androidmobility.fragments.ContactUsFragment
import com.lanleza.androidmobility.fragments.ContractsFragment
import com.lanleza.androidmobility.fragments.FinancialsFragment
import com.lanleza.androidmobility.fragments.IncomingTripFragment
import com.lanleza.androidmobility.fragments.IncomingTripResultFragment
import com.lanleza.androidmobility.fragments.MessageListFragment
import com.lanleza.androidmobility.fragments.SettingsFragment
import com.lanleza.androidmobility.fragments.SignatureFragment
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.lanleza.androidmobility.fragments.TripHistoryFragment
import com.lanleza.androidmobility.services.GPSServiceHandler
import com.lanleza.androidmobility.services.MqttService
import com.lanleza.androidmobility.utils.Power
import com.lanleza.androidmobility.utils.UpdateChecker
import com.lanleza.androidmobility.views.TripInfoViewListener
import java.util.Timer
import kotlin.concurrent.timer

/**
 * The driver's main screen: the trip list in content_main, the drawer with the other screens,
 * the status lights, and the receivers of the location service and the dispatcher.
 */
class MainActivity : AppCompatActivity(), VoiceMailProvider, HTTPResultsListener {

    /**
     * The retry dialog of the trip update in progress. checkProximity starts nothing while it is
     * showing, and logout and a drop-off signature dismiss it first.
     */
    var progressBar: CommDialogRetry? = null
    /**
     * Kept so that its Resend button can be looked up after show(); the dialog cannot be
     * cancelled.
     */
    var carAssignmentDialog: AlertDialog? = null
    lateinit var gpsLED: ImageView
    lateinit var internetLED: ImageView
    val presenceStable = R.drawable.led_stable
    val presenceOnline = R.drawable.led_online
    val presenceOffline = R.drawable.led_offline
    /**
     * Both timers are started in onCreate, and each first runs one period after it starts.
     */
    lateinit var notificationTimer: Timer
    lateinit var gpsTimer: Timer

    private lateinit var binding: MainActivityBinding
    private lateinit var content: ContentMainBinding
    /**
     * Receives the dispatcher's "MqttNotifier" broadcasts; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private val mqttReceiver = MqttReceiver(this)

    /**
     * The fix sits as a Location under the key "Location" inside a bundle extra also named
     * "Location"; a broadcast without it is ignored.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val location = intent.getBundleExtra("Location")?.getParcelable<Location>("Location") ?: return
            // Stored first, so the proximity check, voicemails and messages sent after this point
            // all use the new fix.
            lastLocation = location
            gps_onNewGPSLocation(CarPosition().apply {
                lat = location.latitude
                lng = location.longitude
                Speed = location.speed
                Heading = location.bearing
                Accuracy = location.accuracy
                UnixTime = location.time
                // -1 marks a position taken while no trip is active.
                TripID = ActiveTrip?.id?.toLong() ?: -1
            })
            gpsLED.setImageResource(presenceOnline)
            // GpsLedUpdater runs on a new thread rather than on the receiver's thread.
            Thread { GpsLedUpdater(this@MainActivity).run() }.start()
            checkProximity(location)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so static callers reach this activity from here on.
        instance = this
        CurrentActiveActivity = this
        // A setting of 1 picks day-first "dd/MM"; any other value, including the default 0, picks
        // month-first.
        DATE_FORMAT = if (DB_Setting.getSetting("DATE_FORMAT", "0").settingValue == "1") "dd/MM" else "MM/dd"
        // The font scale is applied before any view is inflated, so the layout is built with it.
        adjustFontSize(this)
        // The screens are single instances: a recreated MainActivity (a theme change) starts again
        // from the trip list instead of restoring copies of them.
        super.onCreate(null)
        // content_main holds a RecordVoiceMailButton, which reads the manager when it is inflated.
        VoiceMailManager.Init(this, this)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // content_main is included in the activity layout under the id ct_main, so it is bound
        // from that view instead of being inflated.
        content = ContentMainBinding.bind(findViewById(R.id.ct_main))
        gpsLED = content.imgviewGps
        internetLED = content.imgviewInternetLed
        content.driverName.text = loggedInInfo.driver?.fullName
        MenuHeaderBinding.bind(binding.navigationView.getHeaderView(0)).companyName.text = lanleZaServerInfo.server_name
        // A failing map initialisation is recorded as INTERNAL_ERROR instead of ending onCreate;
        // other code reads it through MapInitCode or mapInitCode.
        MapInitCode = try { MapsInitializer.initialize(applicationContext) } catch (e: Exception) { ConnectionResult.INTERNAL_ERROR }
        // From here on, server replies reach OnServicesResponse, which drives the internet LED.
        // onDestroy clears this only if it still points here.
        httpResultsListener = this

        content.menuButton.setOnClickListener { binding.drawer.openDrawer(GravityCompat.START) }
        content.mailLayout.setOnClickListener { showMessages() }
        content.hideTripInfo.setOnClickListener { hideTripPreview() }
        content.hideTripInfo2.setOnClickListener { hideTripPreview() }
        content.voiceMail.setOnVoicemailRecordingCompletedListener { file -> VoiceMailManager.sendVoicemail(this, file, lastLocation) }
        content.fabVoiceRecord.setOnClickListener {
            // The recorder and its backdrop are toggled with one value, so they change together.
            val shown = if (content.voiceMail.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            content.voiceMail.visibility = shown
            content.voiceMailBack.visibility = shown
        }
        // Trip history is offered only when the server sets allowTripHistory to 1.
        binding.navigationView.menu.findItem(R.id.nav_trip_history).isVisible = lanleZaServerInfo.allowTripHistory == 1
        // Their pages are the transit web app's, whose address only the transit build's login stores.
        val transitWebApp = Preferences.transitWebAppUrl(this).isNotEmpty()
        binding.navigationView.menu.findItem(R.id.nav_contracts).isVisible = transitWebApp
        binding.navigationView.menu.findItem(R.id.nav_financials).isVisible = transitWebApp
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawer.closeDrawers()
            when (item.itemId) {
                // Returning to the trips removes every other screen; hideFragment never removes
                // the trip list itself.
                R.id.nav_trips -> supportFragmentManager.fragments.filter { it !is TaskListFragment }.forEach { hideFragment(it) }
                R.id.nav_messages -> showMessages()
                // The boolean picks the start form (true) or the end form (false), and the handler
                // gets the same type and flag.
                R.id.nav_form_start -> DriverAPI().getFormData(Form.FormType.DEFAULT, true, FormDataResultHandler(Form.FormType.DEFAULT, this, true))
                R.id.nav_form_end -> DriverAPI().getFormData(Form.FormType.DEFAULT, false, FormDataResultHandler(Form.FormType.DEFAULT, this, false))
                // An end form: FormDialog checks a pump reading against the last end values.
                R.id.nav_form_pump -> DriverAPI().getFormData(Form.FormType.PUMP, false, FormDataResultHandler(Form.FormType.PUMP, this, false))
                R.id.nav_settings -> showFragment(SettingsFragment())
                R.id.nav_contact_us -> showFragment(ContactUsFragment())
                R.id.nav_trip_history -> showFragment(TripHistoryFragment())
                R.id.nav_contracts -> showFragment(ContractsFragment.newInstance())
                R.id.nav_financials -> showFragment(FinancialsFragment.newInstance())
                R.id.nav_logout -> logout()
            }
            // Returning true marks the item as handled.
            true
        }

        val manager = LocalBroadcastManager.getInstance(this)
        // The receivers are registered before the services start, so the services' first
        // broadcasts reach this activity.
        manager.registerReceiver(mqttReceiver, IntentFilter("MqttNotifier"))
        manager.registerReceiver(gpsReceiver, IntentFilter("GPSLocationUpdates"))
        startService(Intent(this, MqttService::class.java))
        GPSServiceHandler.StartService(application)

        // Reports that failed are sent again, and the GPS rule is checked even without a new fix.
        gpsTimer = timer(period = 60000, initialDelay = 60000) {
            gps_checkGPS()
            // The queue is copied and then cleared before sending, so a report queued while these
            // go out waits for the next run.
            val pending = ArrayList(tripReports)
            tripReports.clear()
            // A report with no toState is sent with state 0.
            pending.forEach { TripAPI().updateRoute(it, it.toState ?: 0, false, UpdateRouteResultHandler(it)) }
        }
        // Reminds the driver of trips that wait for a confirmation.
        notificationTimer = timer(period = 300000, initialDelay = 300000) {
            // Reminders are on unless NOTIFY_UNCONFIRMED holds something other than 1.
            if (DB_Setting.getSetting("NOTIFY_UNCONFIRMED", "1").settingValue == "1") {
                val unconfirmed = globalTripList.filter { it.tripState == TripState.ASSIGNED }.sortedWith(TripPickTimeComparator())
                // The toast is shown on the UI thread. For example, three ASSIGNED trips give "3
                // trip(s) to confirm".
                if (unconfirmed.isNotEmpty()) runOnUiThread { showNotificationMessage("${unconfirmed.size} trip(s) to confirm") }
            }
        }

        // The trip list is the first screen; hideFragment never removes it.
        showFragment(TaskListFragment.getInstance())
        // The dialog appears only when neither the car record nor the driver record has a car
        // number.
        if (loggedInInfo.car?.CarNo.isNullOrEmpty() && loggedInInfo.driver?.CarNo.isNullOrEmpty()) showCarAssignmentDialog()
        // With AUTO_SHOW_FORMS at 1, the start form opens as if it were picked from the drawer.
        if (DB_Setting.getSetting("AUTO_SHOW_FORMS", "0").settingValue == "1")
            DriverAPI().getFormData(Form.FormType.DEFAULT, true, FormDataResultHandler(Form.FormType.DEFAULT, this, true))
        UpdateChecker.checkForUpdate(this, lanleZaServerInfo.latest_url, lanleZaServerInfo.latest_ver, lanleZaServerInfo.latest_changelog)
    }

    override fun onStart() {
        super.onStart()
        // Trips are reloaded on each start once the list fragment is attached, so a return from
        // the background shows the current trips.
        TaskListFragment.getInstance().let { if (it.isAdded) it.fetchTrips() }
    }

    override fun onResume() {
        super.onResume()
        // Set again on each resume, since another activity may have replaced it in between.
        CurrentActiveActivity = this
        FloatingManager.onResume()
        // Back from the battery saver or optimisation settings with it off, its prompt closes.
        Power.CheckDozeMode(this) {}
        Power.CheckPowerSaving(this, true) {}
    }

    override fun onPause() {
        super.onPause()
        // When the activity is left but not finishing, and overlays are allowed, the floating view
        // of the active trip is shown.
        if (!isFinishing && Settings.canDrawOverlays(this)) FloatingManager.onPause(this, ActiveTrip, 1f)
    }

    override fun onDestroy() {
        val manager = LocalBroadcastManager.getInstance(this)
        manager.unregisterReceiver(mqttReceiver)
        manager.unregisterReceiver(gpsReceiver)
        // Shared references are cleared only if they still point here, so a newer MainActivity
        // created earlier keeps them.
        if (CurrentActiveActivity == this) CurrentActiveActivity = null
        if (httpResultsListener == this) httpResultsListener = null
        super.onDestroy()
    }

    private fun logout() {
        // Any open retry dialog is closed before the logout call.
        progressBar?.dismiss()
        DriverAPI().logout(LogOutResultHandler(this))
    }

    private fun showMessages() {
        // Opening the messages clears the unread marker.
        content.imgviewUnreadMessages.visibility = View.GONE
        showFragment(MessageListFragment.instance)
    }

    /**
     * Auto-arrive near the active trip's pick-up and auto drop-off near its drop-off.
     */
    private fun checkProximity(location: Location) {
        val trip = ActiveTrip ?: return
        // While a retry dialog is showing, no second trip update is started.
        if (progressBar?.isShowing == true) return
        // The tolerance is in metres; a missing or non-numeric setting falls back to 50.
        val tolerance = DB_Setting.getSetting("switch_to_app_cust_dist", "50").settingValue.toIntOrNull() ?: 50
        // Builds a report of the move from the trip's current state to toState, at this fix and
        // the current time.
        val report = { toState: TripState ->
            GPSReport(-1, trip.id.toLong(), trip.tripState.state, toState.state, System.currentTimeMillis(), location.latitude, location.longitude, System.currentTimeMillis())
        }
        // Auto-arrive needs START, the flag still set, and a distance strictly under the
        // tolerance, for example 42 m against the default 50.
        if (trip.tripState == TripState.START && trip.showArriveProximity && distanceTo(location, trip.startLat, trip.startLng) < tolerance) {
            // Cleared before the dialog opens, so the next fix does not start a second update for
            // this trip.
            trip.showArriveProximity = false
            progressBar = CommDialogRetry(this, R.string.update_trip, R.string.please_wait, R.string.comm_error_retry,
                ArriveOrAutoArriveRetry(report(TripState.AUTO_ARRIVE), trip, true, this, true))
            progressBar!!.show()
        } else if ((trip.tripState == TripState.PICK || trip.tripState == TripState.SIGN) && trip.showDropOffProximity && distanceTo(location, trip.endLat, trip.endLng) < tolerance) {
            trip.showDropOffProximity = false
            progressBar = CommDialogRetry(this, R.string.update_trip, R.string.please_wait, R.string.comm_error_retry,
                DropOrAutoDropoffCallback(report(TripState.AUTO_DROPPED_OFF), true, trip, this, true))
            progressBar!!.show()
        }
    }

    private fun distanceTo(location: Location, lat: Double?, lng: Double?): Float {
        // A missing coordinate gives Float.MAX_VALUE, which is never under the tolerance, so no
        // automatic update fires.
        if (lat == null || lng == null) return Float.MAX_VALUE
        val result = FloatArray(1)
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(location.latitude, location.longitude, lat, lng, result)
        return result[0]
    }

    private fun showCarAssignmentDialog() {
        // The positive button gets a null listener here; its real listener is set after show(),
        // which keeps the dialog open when it is tapped.
        carAssignmentDialog = AlertDialog.Builder(this)
            .setTitle(MessageType.NO_CARNO.toString())
            .setMessage("No car is assigned to you. Ask the base for a car.")
            .setPositiveButton("Resend", null)
            .setCancelable(false)
            .show()
        carAssignmentDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { button ->
            DriverAPI().sendMessage(MessageType.NO_CARNO.toString(), MessageType.NO_CARNO, lastLocation?.latitude?.toFloat(),
                lastLocation?.longitude?.toFloat(), -1) {}
            // After a send the button is disabled, and ResendTimer is started with this activity.
            button.isEnabled = false
            ResendTimer(this).start()
        }
    }

    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or a network that is not connected, counts as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun showFragment(fragment: Fragment) {
        // The screens are single instances: one an earlier MainActivity still holds (after a failed
        // logout) leaves it first.
        if (fragment.isAdded && fragment.parentFragmentManager != supportFragmentManager)
            fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        // The screen shown is the only one drawn and touched: the others in content_view wait hidden.
        val transaction = supportFragmentManager.beginTransaction()
        // Only fragments in content_view are hidden; fragments held elsewhere are left alone.
        supportFragmentManager.fragments.filter { it != fragment && it.id == R.id.content_view }.forEach { transaction.hide(it) }
        // A screen already added is shown again with its state; a new screen is added to
        // content_view.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.content_view, fragment)
        // commitNow applies the change before it returns, so callers can use the fragment at once,
        // as takeSignature does.
        transaction.commitNow()
    }

    fun hideFragment(fragment: Fragment) {
        // The trip list is never removed, and a screen that was never added needs nothing.
        if (fragment is TaskListFragment || !fragment.isAdded) return
        // The screen opened before it comes back.
        val transaction = supportFragmentManager.beginTransaction().remove(fragment)
        // fragments lists screens in the order they were added, so the last other content_view
        // screen counts as the previous one.
        supportFragmentManager.fragments.lastOrNull { it != fragment && it.id == R.id.content_view }?.let { transaction.show(it) }
        transaction.commitNow()
    }

    /**
     * Opens the preview over the list with one map marker. The listener is kept so that
     * hideTripPreview can tell it the map was hidden.
     */
    fun showTrip(trip: TripModel, markerType: Int, lat: Double, lng: Double, listener: TripInfoViewListener?, position: Int) {
        content.tripPreview.visibility = View.VISIBLE
        content.driverToolbar2.visibility = View.VISIBLE
        content.tripinfo.hasMap = true
        content.tripinfo.loadTripModel(trip, listener, position)
        content.tripinfo.setShowMyLocation(true)
        content.tripinfo.showMapMarker(markerType, lat, lng)
        previewListener = listener
    }

    private var previewListener: TripInfoViewListener? = null

    private fun hideTripPreview() {
        content.tripPreview.visibility = View.GONE
        content.driverToolbar2.visibility = View.GONE
        previewListener?.onMapHide()
    }

    override fun onBackPressed() {
        // The topmost visible screen other than the trip list, by the order in which screens were
        // added.
        val top = supportFragmentManager.fragments.lastOrNull { it.isVisible && it !is TaskListFragment }
        when {
            // Back closes the trip preview first, then the top screen, and only then leaves the
            // activity.
            content.tripPreview.visibility == View.VISIBLE -> hideTripPreview()
            top != null -> hideFragment(top)
            else -> super.onBackPressed()
        }
    }

    fun takeSignature(tripId: String, signatureType: String, reason: String, trip: TripModel) {
        val fragment = SignatureFragment.getInstance()
        showFragment(fragment)
        fragment.showSignature(tripId, signatureType, reason, trip)
    }

    /**
     * The signature is taken: a pick-up signature moves the trip to SIGN, a drop-off one drops the
     * driver's passenger off.
     */
    fun saveSignature(trip: TripModel?, signatureType: String?) {
        // The signature screen is removed even when no trip is given.
        hideFragment(SignatureFragment.getInstance())
        if (trip == null) return
        // With no fix yet, getLastKnownLocation returns an empty GPS-provider Location.
        val location = lastLocation ?: getLastKnownLocation()
        // Any signature type starting with "dropoff" counts as a drop-off; every other type,
        // including null, counts as a pick-up.
        val dropOff = signatureType?.startsWith("dropoff") == true
        val report = GPSReport(-1, trip.id.toLong(), trip.tripState.state, (if (dropOff) TripState.DROP else TripState.SIGN).state,
            System.currentTimeMillis(), location.latitude, location.longitude, System.currentTimeMillis())
        if (dropOff) {
            // An open retry dialog is replaced by the drop-off dialog.
            progressBar?.dismiss()
            progressBar = CommDialogRetry(this, R.string.update_trip, R.string.please_wait, R.string.comm_error_retry,
                DropOrAutoDropoffCallback(report, false, trip, this, true))
            progressBar!!.show()
        } else {
            // The third argument is true only when provider_ordering is "CTG".
            TripAPI().updateRoute(report, TripState.SIGN.state, trip.provider_ordering == "CTG") { result ->
                if (result != null && result.code == 10 && result.result != null) {
                    trip.fromTripState = trip.tripState
                    trip.tripState = TripState.SIGN
                    trip.toTripState = TripState.DROP
                    // The list is refreshed on the UI thread.
                    runOnUiThread { TaskListFragment.getInstance().tripList.adapter?.notifyDataSetChanged() }
                } else {
                    // A failed update is queued, and the gpsTimer resends it on its next run.
                    tripReports.add(report)
                }
            }
        }
    }

    fun advanceWorkflowInHudAfterOnboardingIsComplete(flag: Boolean) {
        val trip = ActiveTrip
        // AUTO_OPEN_SIGNATURE defaults to on; with no active trip, nothing happens.
        if (trip != null && DB_Setting.getSetting("AUTO_OPEN_SIGNATURE", "1").settingValue == "1")
            runOnUiThread { content.tripinfo.takeSignature(trip, TripState.SIGN, this) }
    }

    fun handleTripReloadRequest(pack: TripReloadRequest) {
        // The reload runs on the UI thread.
        runOnUiThread { TaskListFragment.getInstance().fetchTrips() }
    }

    fun handleIncomingTrip(pack: TripRequest) {
        // The offer is set on the screen before the screen is shown.
        IncomingTripFragment.getInstance().setTrip(pack, this)
        showFragment(IncomingTripFragment.getInstance())
    }

    fun handleTripResult(pack: TripResult) {
        IncomingTripResultFragment.getInstance().setResult(pack)
        showFragment(IncomingTripResultFragment.getInstance())
        // The trips are reloaded only when the driver won the offer.
        if (pack.isWinner) TaskListFragment.getInstance().fetchTrips()
    }

    fun handleLogOutRequest(pack: GenericPacketRequest) {
        runOnUiThread {
            Toast.makeText(this, pack.message, Toast.LENGTH_LONG).show()
            // A logout requested by the server runs on the UI thread, like a logout from the
            // drawer.
            logout()
        }
    }

    fun showNotificationMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun PlayVoiceMail(url: String?) {
        try {
            // VOLUME is a percentage: 50 gives 0.5 on both channels, and a value that is not a
            // number counts as 50.
            val volume = (DB_Setting.getSetting("VOLUME", "50").settingValue.toFloatOrNull() ?: 50f) / 100f
            MediaPlayer().apply {
                // The url is appended to the web server address.
                setDataSource(lanleZaServerInfo.web_server_url + url)
                setVolume(volume, volume)
                // prepareAsync prepares the player without blocking; playback starts once it is
                // ready, and the player is released when playback ends.
                setOnPreparedListener { it.start() }
                setOnCompletionListener { it.release() }
                prepareAsync()
            }
        } catch (e: Exception) {
            // Covers failures thrown while the player is being set up.
            Toast.makeText(this, "The voicemail can't be played.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the meter and handicap photo requests report a missing photo, on any result other
        // than RESULT_OK.
        if ((requestCode == CODE_METER_PHOTO || requestCode == CODE_HANDICAP_PHOTO) && resultCode != Activity.RESULT_OK)
            Toast.makeText(this, "No photo was taken.", Toast.LENGTH_SHORT).show()
    }

    override fun OnServicesResponse(source: Int, responseOK: Boolean, dataOK: Boolean, response: String?) {
        // The LEDs follow each server reply: online when it answered, offline when it did not,
        // updated on the UI thread.
        runOnUiThread(if (responseOK) SetupLedsOnlineRunnable(this) else SetupLedsOfflineRunnable(this))
    }

    /* VoiceMailProvider: the record button's look and where a recording is sent from */
    override fun getLastKnownLocation(): Location = lastLocation ?: Location(LocationManager.GPS_PROVIDER)
    override fun getVoicemailIconSize(): Float = 1f
    /**
     * No upload listener is supplied.
     */
    override fun sendVoicemailCallback(context: Context?): VoiceMailManager.OnVoicemailUploadCompletedListener? = null
    override fun voicemailControlBackgroundColor(): Int = Color.DKGRAY
    override fun voicemailControlTypeface(): Typeface = Typeface.DEFAULT
    override fun moveIconNormalColor(): Int = Color.GRAY
    override fun moveIconHighColor(): Int = Color.WHITE
    override fun getVoicemailRecordColor(): Int = Color.RED
    override fun getVoicemailUploadColor(): Int = Color.BLUE
    override fun onRecordingStarted() {}
    override fun onRecordingStopped() {}
    /**
     * The driver counts as logged in while a token is held.
     */
    override fun isPrimaryServerLoggedIn(): Boolean = loggedInInfo.token != null
    override fun getVoicemailButtonAndTextColor(): Int = Color.WHITE
    override fun getVoicemailDBtype(): VoiceMailManager.DB_TYPE = VoiceMailManager.DB_TYPE.MOBILITY
    override fun getRecordMode(): RecordVoiceMailButton.RecordMode = RecordVoiceMailButton.RecordMode.MANUAL

    companion object {
        @JvmStatic
        lateinit var instance: MainActivity
        @JvmField
        var CurrentActiveActivity: Activity? = null
        const val REQUEST_PERMISSIONS_REQUEST_CODE = 34
        const val CODE_METER_PHOTO = 101
        const val CODE_HANDICAP_PHOTO = 102
        /**
         * "MM/dd" or "dd/MM", from the DATE_FORMAT setting (0 or 1).
         */
        @JvmField
        var DATE_FORMAT = "MM/dd"
        /**
         * The last fix from the location service; it stays null until the first fix arrives.
         */
        var lastLocation: Location? = null
        var IS_SIGNED_IN = false
        var REQUIRE_SIGN_IN = false
        @JvmField
        var MapInitCode = ConnectionResult.SUCCESS
        /**
         * A read-only view of MapInitCode.
         */
        val mapInitCode: Int get() = MapInitCode

        /**
         * Scales the app's text by the TEXT_SIZE setting, where 10 is the normal size.
         */
        @JvmStatic
        fun adjustFontSize(context: Context) {
            // For example, TEXT_SIZE 12 gives 1.2 and 8 gives 0.8; a value that is not a number
            // gives normal size.
            val scale = (DB_Setting.getSetting("TEXT_SIZE", "10").settingValue.toFloatOrNull() ?: 10f) / 10f
            val configuration = context.resources.configuration
            // The configuration is changed only when the scale differs from the current one.
            if (configuration.fontScale != scale) {
                configuration.fontScale = scale
                @Suppress("DEPRECATION")
                context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            }
        }
    }
}
