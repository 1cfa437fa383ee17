/*
 * Drives trips through their states from the logged-in trip list. Before each test a fresh StandIn
 * starts, the driver logs in and the day spinner is set to today, which holds trips 5003 and 5004.
 * Helpers find rows by laying out the list, select trips by touch, press the start button, inject
 * GPS fixes and draw signatures. Dispatcher-side POSTs change trips behind the app's back. Each
 * test then checks both the UI and what the server stored: trip states, GPS reports, messages and
 * signatures.
 */
package com.lanleza.androidmobility

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.lanleza.androidmobility.activities.ActivityTakeFromCustomer
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.dialogs.DialogTripChanges
import com.lanleza.androidmobility.dialogs.DialogTripInformation
import com.lanleza.androidmobility.dialogs.SignaturePreviewDialog
import com.lanleza.androidmobility.fragments.SignatureFragment
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.lanleza.androidmobility.views.SignatureBase
import com.lanleza.androidmobility.views.TripInfoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import java.net.HttpURLConnection
import java.net.URL

/** The trip jobs, from the logged-in trip list, against the stand-in's seed trips. */
@RunWith(RobolectricTestRunner::class)
class TripJobsTest {
    /**
     * A new StandIn per test, unlike the session tests, because these tests change the trips
     * stored on the server.
     */
    private lateinit var standIn: StandIn
    private lateinit var main: MainActivity
    /**
     * Read on each use from the fragment's instance, so it always returns the current list.
     */
    private val list get() = TaskListFragment.getInstance().tripList

    @Before fun logIn() {
        standIn = AppRun.startStandIn()
        main = AppRun.logIn(AppRun.launch().get())!!.get()
        // Index 1 of the day spinner is today; the list-grouping test checks the labels Yesterday,
        // Today and Tomorrow at indices 0 to 2.
        main.findViewById<Spinner>(R.id.trips_dropDownBtn).setSelection(1)
        // Waits for both of today's trips and for the progress dialog to close, so no request is
        // still pending when the test starts.
        AppRun.waitFor("today's trips") { list.adapter?.itemCount == 2 && MainActivity.instance.progressBar?.isShowing != true }
    }

    @After fun stop() {
        // The screen is closed before the server stops, so its requests do not hit a closed port
        // mid-test.
        AppRun.closeMain()
        standIn.stop()
    }

    /** Asks the stand-in (the dispatcher's side) and returns the envelope's Result. */
    private fun ask(path: String, method: String = "GET"): JsonObject {
        val c = URL(standIn.apiUrl.removeSuffix("/api") + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        // HttpURLConnection throws IOException from getInputStream on an error status, so a
        // refused dispatcher request fails the test.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.getAsJsonObject("Result")
    }

    /**
     * Only the reports for the given trip, in the order the server stored them.
     */
    private fun reports(tripId: Int) = ask("/dispatcher/state").getAsJsonArray("gpsReports").map { it.asJsonObject }
        .filter { it["TripID"].asInt == tripId }

    /**
     * Throws NoSuchElementException if the server has no trip with that ID.
     */
    private fun storedTrip(tripId: Int) = ask("/dispatcher/state").getAsJsonArray("trips").map { it.asJsonObject }.first { it["ID"].asInt == tripId }

    /** The row of a trip in the list, laid out as on a tall screen so that every row is bound. */
    private fun row(tripId: Int): TripInfoView {
        // A 20000-pixel-high exact layout gives the RecyclerView room to bind a view for every
        // trip, so any trip's row can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // Laid out again on every call because rows are rebound after state changes, so a view
        // found earlier may now show another trip.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TripInfoView>(R.id.info) }.first { it.tripModel?.id == tripId }
    }

    private fun select(tripId: Int): TripInfoView {
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN at (10, 10) inside the row is enough to select it.
        row(tripId).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The row is looked up again after the touch, and the selection must show on its trip
        // model.
        return row(tripId).also { assertTrue(it.tripModel!!.selected) }
    }

    /** A GPS fix, as FusedLocationService broadcasts it. */
    private fun fix(lat: Double, lng: Double) {
        // The fix carries the current time, so it counts as fresh.
        val location = Location("gps").apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
        // The Location goes into a Bundle that travels in the "Location" extra, the same shape the
        // app's receiver unpacks.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("GPSLocationUpdates").putExtra("Location", Bundle().apply { putParcelable("Location", location) }))
        // Compared by identity, so the wait ends only once this exact fix has been stored as the
        // last location.
        AppRun.waitFor("the fix") { MainActivity.lastLocation === location }
    }

    /** Presses the trip's start button and waits until the stand-in's answer is handled. */
    private fun press(tripId: Int, state: TripState) {
        row(tripId).findViewById<Button>(R.id.btn_Start).performClick()
        // Pressing the button alone is not enough; the wait covers the server's answer.
        settle(tripId, state)
    }

    private fun settle(tripId: Int, state: TripState) =
        AppRun.waitFor("$state") { MainActivity.instance.progressBar?.isShowing != true && row(tripId).tripModel!!.tripState == state }

    /** Signs and saves; [again]: saves first, closes that preview with Back, and saves again. */
    private fun sign(again: Boolean = false) {
        val now = SystemClock.uptimeMillis()
        // Draws one stroke: down at (100, 50), move to (200, 100), up at (300, 150), each y being
        // half of x.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 300f).forEach { (action, x) ->
            SignatureFragment.signBase.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, x / 2, 0))
        }
        if (again) {
            // Records the drawn path's bounds before the first save so they can be compared after
            // the preview is closed.
            val drawn = RectF().also { SignatureBase.path.computeBounds(it, true) }
            main.findViewById<Button>(R.id.signatureSaveButton).performClick()
            // Cancelling the preview dialog stands for pressing Back.
            ShadowDialog.getLatestDialog().cancel()
            // The strokes stay where they were drawn, so the second save crops the same signature.
            assertEquals(drawn, RectF().also { SignatureBase.path.computeBounds(it, true) })
        }
        main.findViewById<Button>(R.id.signatureSaveButton).performClick()
        // After the save the newest dialog must be the signature preview; its OK button confirms
        // the signature.
        val preview = ShadowDialog.getLatestDialog() as SignaturePreviewDialog
        preview.findViewById<Button>(R.id.btn_ok).performClick()
    }

    @Test
    fun aTripGoesFromAcceptToDropOffWithSignatures() {
        val trip = select(5003)
        // Puts the driver exactly at the trip's start point, so later checks treat the driver as
        // near the pick-up.
        MainActivity.lastLocation = Location("gps").apply { latitude = trip.tripModel!!.startLat!!; longitude = trip.tripModel!!.startLng!! }
        press(5003, TripState.CONFIRM)
        press(5003, TripState.START)
        press(5003, TripState.ARRIVE)
        // Arriving opens the trip information dialog.
        assertTrue(ShadowDialog.getShownDialogs().any { it is DialogTripInformation })
        // The fourth press, after arriving, is the pick-up.
        row(5003).findViewById<Button>(R.id.btn_Start).performClick()
        // Picked up near the address: the customer signs at once (AUTO_OPEN_SIGNATURE).
        AppRun.waitFor("the pick-up signature") { SignatureFragment.getInstance().isVisible }
        sign(again = true)
        // The signature moves the trip to SIGN.
        settle(5003, TripState.SIGN)
        // The two uploads run on their own threads: the pick-up's is stored before the drop-off is signed.
        AppRun.waitFor("the pick-up signature stored") { ask("/dispatcher/state").getAsJsonArray("signatures").size() == 1 }
        // Moves the driver to the trip's end point before the drop-off press.
        MainActivity.lastLocation = Location("gps").apply { latitude = row(5003).tripModel!!.endLat!!; longitude = row(5003).tripModel!!.endLng!! }
        row(5003).findViewById<Button>(R.id.btn_Start).performClick()
        AppRun.waitFor("the drop-off signature") { SignatureFragment.getInstance().isVisible }
        sign()
        // The drop-off is checked on the server's stored trip, and the wait also covers the
        // closing of the progress dialog.
        AppRun.waitFor("the drop-off") { storedTrip(5003)["Trip_State"].asInt == TripState.DROP.state && MainActivity.instance.progressBar?.isShowing != true }
        // Every step of the trip sent one GPS report, and their ToState values come in exactly
        // this order.
        assertEquals(listOf(40, 50, 60, 70, 80, 90), reports(5003).map { it["ToState"].asInt })
        AppRun.waitFor("both signatures") { ask("/dispatcher/state").getAsJsonArray("signatures").size() == 2 }
        // The part of each subtype before "/" gives the kind, pick-up signature first and drop-off
        // second.
        assertEquals(listOf("sign", "dropoff"), ask("/dispatcher/state").getAsJsonArray("signatures").map { it.asJsonObject["subtype"].asString.substringBefore("/") })
    }

    @Test
    fun tripsAnsweredAfterTheScreenClosedAreNotShown() {
        // Starts a fetch while the screen is open.
        TaskListFragment.getInstance().fetchTrips()
        Thread.sleep(1500)   // the stand-in answers; the answer waits for the UI thread
        AppRun.closeMain()
        // The test has no assertions; it passes if handling the late answer throws nothing.
        shadowOf(Looper.getMainLooper()).idle()   // the answer finds no list to show the trips on
    }

    @Test
    fun tooFarFromThePickUpTheDriverConfirmsAndTheBaseIsTold() {
        select(5004)
        // A position away from the pick-up point, which makes the arrive press ask for
        // confirmation.
        MainActivity.lastLocation = Location("gps").apply { latitude = 40.70; longitude = -74.0 }
        press(5004, TripState.START)
        // This press is the arrive attempt that brings up the too-far warning.
        row(5004).findViewById<Button>(R.id.btn_Start).performClick()
        val tooFar = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(tooFar).message.startsWith("You are currently too far away from the pick up point."))
        // The positive button confirms the arrival despite the distance.
        tooFar.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(5004, TripState.ARRIVE)
        // The forced arrival is also sent to the base as a message starting with "WRONG_ARRIVE".
        AppRun.waitFor("the WRONG_ARRIVE message") {
            ask("/dispatcher/state").getAsJsonArray("messages").any { it.asJsonObject["Message"].asString.startsWith("WRONG_ARRIVE") }
        }
        // A pick-up forced from too far asks for a photo of the meter.
        row(5004).findViewById<Button>(R.id.btn_Start).performClick()
        // Confirms the pick-up that was asked for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(5004, TripState.PICK)
        // Taking the meter photo opens ActivityTakeFromCustomer.
        assertEquals(ActivityTakeFromCustomer::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFixNearTheActiveTripArrivesAndARefusalOffersRetry() {
        select(5004)
        MainActivity.lastLocation = Location("gps").apply { latitude = 40.70; longitude = -74.0 }
        press(5004, TripState.START)
        // The dispatcher takes the trip away: the stand-in refuses the auto-arrive, the driver may retry.
        ask("/dispatcher/trip?tripID=5004&DriverID=", "POST")
        // A fix near the trip is what triggers the automatic arrival.
        fix(40.7614, -73.9776)
        // The refusal shows the action buttons in the progress dialog instead of closing it.
        AppRun.waitFor("the refusal") { MainActivity.instance.progressBar!!.findViewById<View>(R.id.actionButtons).visibility == View.VISIBLE }
        // The trip keeps its earlier state while the arrival is refused.
        assertEquals(TripState.START, row(5004).tripModel!!.tripState)
        // Gives the trip back to driver 101 so the retry is accepted.
        ask("/dispatcher/trip?tripID=5004&DriverID=101", "POST")
        MainActivity.instance.progressBar!!.findViewById<Button>(R.id.btnRetry).performClick()
        AppRun.waitFor("the auto-arrive") { MainActivity.instance.progressBar?.isShowing != true }
        assertEquals(TripState.AUTO_ARRIVE, row(5004).tripModel!!.tripState)
        // Only two reports are stored for the trip, one per state change; the refused attempt left
        // none.
        assertEquals(listOf(50, 55), reports(5004).map { it["ToState"].asInt })
    }

    @Test
    fun aTripIsCancelledWithAPredefinedReason() {
        select(5004)
        MainActivity.lastLocation = Location("gps").apply { latitude = 40.70; longitude = -74.0 }
        // Cancelling needs a long click; a plain click does not open the dialog.
        row(5004).findViewById<Button>(R.id.btn_Cancel).performLongClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val reasons = dialog.findViewById<RecyclerView>(R.id.cancellation_reasons_list)
        // The predefined reasons load on their own, so the test waits for at least one.
        AppRun.waitFor("the predefined reasons") { (reasons.adapter?.itemCount ?: 0) > 0 }
        // The list in the dialog has to be measured and laid out before it has child views to
        // click.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        reasons.layout(0, 0, 800, 2000)
        // Clicking the first reason copies its text into the reason field.
        reasons.getChildAt(0).performClick()
        assertEquals("Passenger no-show", dialog.findViewById<TextView>(R.id.enter_reason_text).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // 95 is the Trip_State the server must store after a cancel request.
        AppRun.waitFor("the cancel request") { MainActivity.instance.progressBar?.isShowing != true && storedTrip(5004)["Trip_State"].asInt == 95 }
        assertEquals("Passenger no-show", storedTrip(5004)["Cancellation_Request_Reason"].asString)
        // The cancel sends exactly one report, carrying the same reason.
        assertEquals("Passenger no-show", reports(5004).single()["reason"].asString)
    }

    @Test
    fun aStopIsPickedAndDropped() {
        select(5003)
        MainActivity.lastLocation = Location("gps").apply { latitude = 40.70; longitude = -74.0 }
        press(5003, TripState.CONFIRM)
        press(5003, TripState.START)
        // Expanding the stops adds the nested stop list to the row.
        row(5003).findViewById<View>(R.id.btn_expandStops).performClick()
        val stops = row(5003).findViewById<RecyclerView>(R.id.rv_tripstopcomponent_list)
        // The outer list is laid out again so the newly shown stop list binds its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // Index 1 is the trip's second stop.
        val stop = stops.getChildAt(1)
        stop.findViewById<Button>(R.id.btn_pick).performClick()
        // After the pick-up, drop becomes enabled and pick is disabled.
        AppRun.waitFor("the stop's pick-up") { stop.findViewById<Button>(R.id.btn_drop).isEnabled }
        assertFalse(stop.findViewById<Button>(R.id.btn_pick).isEnabled)
        stop.findViewById<Button>(R.id.btn_drop).performClick()
        AppRun.waitFor("the stop's drop-off") { !stop.findViewById<Button>(R.id.btn_drop).isEnabled }
        // A dropped stop also disables its address.
        assertFalse(stop.findViewById<TextView>(R.id.txt_stopAddress).isEnabled)
        val stored = storedTrip(5003).getAsJsonArray("TripStops")[1].asJsonObject
        // The stored times show the pick-up came no later than the drop-off.
        assertTrue(stored["RealPickUpTime"].asLong <= stored["RealDropOffTime"].asLong)
    }

    @Test
    fun theListGroupsTripsByDayAndAReloadShowsTheChanges() {
        val dates = main.findViewById<Spinner>(R.id.trips_dropDownBtn)
        val labels = (0 until dates.adapter.count).map { dates.adapter.getItem(it).toString() }
        // Each label ends with its day and trip count: none yesterday, two today, one tomorrow.
        assertTrue(labels[0].endsWith("Yesterday (0)") && labels[1].endsWith("Today (2)") && labels[2].endsWith("Tomorrow (1)"))
        // Today's list is ordered 5003 then 5004.
        assertEquals(listOf(5003, 5004), (0 until list.adapter!!.itemCount).map { (list.adapter as com.lanleza.androidmobility.adapters.TripItemAdapterView).getItem(it).id })
        dates.setSelection(2)
        AppRun.waitFor("tomorrow's trips") { list.adapter!!.itemCount == 1 }
        // Tomorrow's trip can be confirmed but not started: trips of other days are locked.
        select(5005)
        MainActivity.lastLocation = Location("gps").apply { latitude = 40.70; longitude = -74.0 }
        press(5005, TripState.CONFIRM)
        // Start stays disabled after confirming, since the trip is not for today.
        assertFalse(row(5005).findViewById<Button>(R.id.btn_Start).isEnabled)

        // The dispatcher adds, changes, removes and cancels trips, then asks for a reload.
        ask("/dispatcher/trip?tripID=5006&DriverID=101", "POST")
        // Changes the driver notes of trip 5004.
        ask("/dispatcher/trip?tripID=5004&Driver_Notes=Side+door", "POST")
        // Unassigns trip 5005, which removes it.
        ask("/dispatcher/trip?tripID=5005&DriverID=", "POST")
        // Sets trip 5003 to state 100, which the changes dialog reports as cancelled.
        ask("/dispatcher/trip?tripID=5003&Trip_State=100", "POST")
        // The reload request returns the packet to send; it is delivered as an MQTT broadcast,
        // with the driver's client ID.
        val reload = ask("/dispatcher/tripReload?tripID=5004", "POST").getAsJsonArray("sent")[0].asJsonObject
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("MqttNotifier").putExtra("type", "onNewPacket").putExtra("clientID", "Drivers:101")
            .putExtra("topic", reload["topic"].asString).putExtra("json", reload["packet"].toString()))
        AppRun.waitFor("the changes") { ShadowDialog.getLatestDialog() is DialogTripChanges }
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tripChanges_body).text.toString()
        // Each expected piece of text must be in the dialog body; the assertion message shows the
        // whole body when one is missing.
        listOf("Trips added", "Haddad", "Changes of Novak", "Side door", "Trips removed", "cancelled", "Okafor").forEach {
            assertTrue("$it in $text", text.contains(it))
        }
    }

    @Test
    fun aSelectedTripShowsItsCostAndDetailsAndCallsTheCustomer() {
        val trip = select(5004)
        // Selecting a trip makes its model the active trip, the very same object.
        assertTrue(com.jetbrains.handson.mpp.mobile.ActiveTrip === trip.tripModel)
        trip.findViewById<View>(R.id.txt_tripCost).performClick()
        // The cost dialog shows the trip's price, $ 24.0.
        assertEquals("\$ 24.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_total).text.toString())
        // With SHOW_PRICE_TO_DRIVERS set to "0" the same dialog shows $ 0.0.
        DB_Setting.getSetting("SHOW_PRICE_TO_DRIVERS", "1").settingValue = "0"
        trip.findViewById<View>(R.id.txt_tripCost).performClick()
        assertEquals("\$ 0.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_total).text.toString())
        // Set back to "1" after the check.
        DB_Setting.getSetting("SHOW_PRICE_TO_DRIVERS", "1").settingValue = "1"

        trip.findViewById<View>(R.id.imgview_information).performClick()
        val info = ShadowDialog.getLatestDialog() as DialogTripInformation
        assertTrue(info.findViewById<TextView>(R.id.customerDetails_body).text.toString().startsWith("Novak"))
        info.findViewById<Button>(R.id.btnCallCustomer).performClick()
        // Without CALL_PHONE the call is refused with a toast, and the permission is requested.
        assertEquals("Missing permission to make a call.", AppRun.toastText())
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CALL_PHONE))
        shadowOf(main.application).grantPermissions(Manifest.permission.CALL_PHONE)
        // Once the permission is granted, the same button starts the call.
        info.findViewById<Button>(R.id.btnCallCustomer).performClick()
        val call = shadowOf(main).nextStartedActivity
        // The call goes to the customer's number as a tel: URI with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL to "tel:5550114", call.action to call.dataString)
    }
}
