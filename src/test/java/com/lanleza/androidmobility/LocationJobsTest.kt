/*
 * Runs end-to-end location scenarios against one StandIn server per class. In the first test, a
 * GPS location simulated through Robolectric's LocationManager shadow must reach
 * FusedLocationService and MainActivity, and then be stored on the server. In the second, a send
 * to an unreachable address must keep the location in pendingLocations until a later send succeeds
 * and carries it too. Each test points the global baseAPIURL at the server before logging in.
 * close() ends the main screen after each test, and storedLatitudes() reads back what the server
 * kept.
 */
package com.lanleza.androidmobility

import android.Manifest
import android.app.Notification
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.gson.JsonParser
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.jetbrains.handson.mpp.mobile.gps_onNewGPSLocation
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.CarPosition
import com.jetbrains.handson.mpp.mobile.lastSendCount
import com.jetbrains.handson.mpp.mobile.lastTimeLocationSend
import com.jetbrains.handson.mpp.mobile.pendingLocations
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.services.FusedLocationService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandIn
import java.net.ServerSocket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {
    companion object {
        /**
         * One instance serves every test in the class: it starts before the first test and stops
         * after the last.
         */
        lateinit var standIn: StandIn
        @BeforeClass @JvmStatic fun start() { standIn = AppRun.startStandIn() }
        @AfterClass @JvmStatic fun stop() = standIn.stop()
    }

    private var main: ActivityController<MainActivity>? = null
    @After fun close() { AppRun.closeMain() }

    /** Latitudes of the fixes the stand-in stored. */
    private fun storedLatitudes(): List<Double> =
        JsonParser.parseString(URL(standIn.apiUrl.removeSuffix("/api") + "/dispatcher/state").readText())
            .asJsonObject.getAsJsonObject("Result").getAsJsonArray("locations").map { it.asJsonObject.get("Lat").asDouble }

    @Test
    fun aGpsFixFromTheServiceIsStoredByTheServer() {
        // baseAPIURL is global state that the sending code reads, so it is set before logIn.
        baseAPIURL = standIn.apiUrl
        val app = RuntimeEnvironment.getApplication()
        // The grant is made before launch, so the permission is already held when the main screen
        // starts and logs in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        main = AppRun.logIn(AppRun.launch().get())
        // Robolectric only records service starts, so this takes the last start intent aimed at
        // FusedLocationService. The service is then built from that intent and driven through
        // create and onStartCommand by hand.
        val start = shadowOf(app).allStartedServices.last { it.component?.className == FusedLocationService::class.java.name }
        assertEquals(FusedLocationService.START_SERVICE_ACTION, start.action)
        val service = Robolectric.buildService(FusedLocationService::class.java, start).create().startCommand(0, 1).get()
        assertEquals("Searching for GPS", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        // The simulated GPS location is at 40.7484, -73.9857 with 8 m accuracy, timestamped with
        // the current time.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.7484; longitude = -73.9857; accuracy = 8f; time = System.currentTimeMillis()
        })
        // Runs the work queued on the main looper so the location reaches its listeners before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(40.7484, MainActivity.lastLocation!!.latitude, 0.0)
        // A bound client reaches the running service and its fix.
        assertEquals(40.7484, (service.onBind(start) as FusedLocationService.LocationServiceBinder).service.lastLocation.latitude, 0.0)
        // After a location arrives, the GPS LED must show led_online.
        assertEquals(R.drawable.led_online, shadowOf(main!!.get().gpsLED.drawable).createdFromResId)
        // The send runs off the test thread, so this polls the server until latitude 40.7484
        // appears among the stored locations.
        AppRun.waitFor("the stored fix") { 40.7484 in storedLatitudes() }
    }

    @Test
    fun aFailedSendKeepsTheBacklogForTheNextSend() {
        baseAPIURL = standIn.apiUrl
        main = AppRun.logIn(AppRun.launch().get())
        // Waits for any send started by login to finish, so it cannot overlap the failing send
        // below.
        AppRun.waitFor("no send running") { lastSendCount == 0 }
        // Binding port 0 picks a free port, and closing the socket at once leaves an address where
        // nothing listens, so the next send fails.
        baseAPIURL = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/api"
        // lastTimeLocationSend is reset to 0 before each location; the test relies on the next
        // location being sent straight away.
        lastTimeLocationSend = 0
        gps_onNewGPSLocation(CarPosition().apply { lat = 40.70; lng = -74.0 })
        AppRun.waitFor("the failed send") { lastSendCount == 0 }
        // After the failed send, the location at 40.70 remains in pendingLocations.
        assertEquals(listOf(40.70), pendingLocations.map { it.lat })

        baseAPIURL = standIn.apiUrl
        lastTimeLocationSend = 0
        // With the server reachable again, the send for 40.71 must carry the 40.70 backlog too. So
        // both latitudes end up stored and pendingLocations empties.
        gps_onNewGPSLocation(CarPosition().apply { lat = 40.71; lng = -74.0 })
        AppRun.waitFor("both fixes stored") { storedLatitudes().containsAll(listOf(40.70, 40.71)) }
        AppRun.waitFor("the backlog sent") { pendingLocations.isEmpty() }
    }
}
