/*
 * Runs the app under Robolectric against a StandIn backend and checks the session flows: start-up,
 * login, a login retry after the server was down, logout, a logout the server never receives, a
 * forced logout, car assignment and the resend countdown. All tests share one StandIn whose seed
 * gains a driver without a car. Dispatcher orders are fetched over HTTP and passed to the app as
 * "MqttNotifier" broadcasts. State on the server side is read back from its dispatcher state
 * endpoint, so each test can check both the UI and what the backend stored.
 */
package com.lanleza.androidmobility

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.lanleza.androidmobility.activities.LoginActivity
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.database.DatabaseFactory
import com.lanleza.androidmobility.databinding.RegisterActivityBinding
import com.lanleza.androidmobility.definitions.Preferences
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.lanleza.androidmobility.services.FusedLocationService
import com.lanleza.androidmobility.services.MqttService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration
import kotlin.concurrent.timerTask

/** Start-up, login, logout and the dispatcher's session orders (jobs A1, A2, A5, A6). */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {
    /**
     * One StandIn serves every test in the class; it is started once before the first test and
     * stopped after the last.
     */
    companion object {
        lateinit var standIn: StandIn
        @BeforeClass @JvmStatic fun start() {
            // A second driver with no car, for the car-assignment dialog.
            standIn = AppRun.startStandIn { seed ->
                val drivers = seed.getAsJsonArray("drivers")
                // Deep-copies the first seeded driver so the other fields stay valid, then sets
                // login "nocar", an empty car number and DriverID 102 in the nested driver object;
                // the no-car resend test logs in as this user and looks for messages from driver
                // 102.
                drivers.add(drivers[0].deepCopy().asJsonObject.apply {
                    addProperty("login", "nocar"); addProperty("carNo", "")
                    getAsJsonObject("driver").apply { addProperty("DriverID", 102); addProperty("CarNo", "") }
                })
            }
        }
        /**
         * Stops the shared StandIn after all tests so its port is released.
         */
        @AfterClass @JvmStatic fun stop() = standIn.stop()
    }

    /**
     * Read on each use, so it always returns the application of the current Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MobilityDriverApp

    /**
     * Reset before every test because a test may point baseAPIURL at a port where nothing listens.
     */
    @Before fun useStandIn() { baseAPIURL = standIn.apiUrl }
    /**
     * Closes the main screen after each test through AppRun.closeMain, so the next test starts
     * without the previous activity.
     */
    @After fun close() = AppRun.closeMain()

    /** Asks the stand-in's dispatcher for a packet and hands it to the app as MqttService does. */
    private fun dispatch(action: String): JsonObject {
        // The dispatcher endpoints sit beside the API, so the "/api" suffix is removed before
        // adding the path: an apiUrl ending in "/api" and the action "forceLogout?driverID=101"
        // give a URL ending in "/dispatcher/forceLogout?driverID=101".
        val answer = JsonParser.parseString(URL(standIn.apiUrl.removeSuffix("/api") + "/dispatcher/" + action).readText()).asJsonObject
        // Only the first packet in the Result's "sent" array is delivered; any others are ignored.
        val sent = answer.getAsJsonObject("Result").getAsJsonArray("sent")[0].asJsonObject
        // The packet goes out as a JSON string in the "json" extra, together with its topic, under
        // the "onNewPacket" type that the app's receiver handles.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("MqttNotifier").putExtra("type", "onNewPacket")
            .putExtra("clientID", "standin-dispatcher").putExtra("topic", sent["topic"].asString).putExtra("json", sent["packet"].toString()))
        // Runs the main looper until idle so the receiver has handled the packet before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle()
        // Returned so the test can read fields such as the alert's "Message".
        return sent["packet"].asJsonObject
    }

    /**
     * Reads the named array from the Result of the dispatcher state endpoint, as a list of JSON
     * objects.
     */
    private fun state(what: String) = JsonParser.parseString(URL(standIn.apiUrl.removeSuffix("/api") + "/dispatcher/state").readText())
        .asJsonObject.getAsJsonObject("Result").getAsJsonArray(what).map { it.asJsonObject }

    /**
     * Token of the first seeded driver; null when that object has no "token" member, which is how
     * the tests see a logout on the server side.
     */
    private fun driverToken(): String? = state("drivers")[0]["token"]?.asString

    /**
     * Takes the most recently shown AlertDialog whose message matches exactly; throws
     * NoSuchElementException when none matches.
     */
    private fun alertWith(message: String): AlertDialog =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { shadowOf(it).message.toString() == message }

    @Test
    fun startUpOpensTheSettingsTableAndFollowsTheStoredTheme() {
        // Both tables must exist right after start-up, so the query has to count exactly 2 rows.
        val tables = DatabaseFactory.instance!!.readableDatabase.rawQuery("SELECT name FROM sqlite_master WHERE name IN (?, ?)", arrayOf("settings", "tiles"))
        assertEquals(2, tables.use { it.count })
        Preferences.saveAppTheme(app, 1)
        // onCreate is called again so the app reapplies the stored theme: 1 gives night mode, 0
        // gives day mode.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        Preferences.saveAppTheme(app, 0)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theLoginStoresTheServerListTheCompanySettingsAndTheCredentials() {
        val login = AppRun.launch().get()
        // Waits until the server list has been fetched and stored before logging in.
        AppRun.waitFor("the stored server list") { Preferences.servers(app).map { it.ServerName } == listOf("Demo Transit") }
        AppRun.logIn(login)!!
        assertEquals("Demo Transit", lanleZaServerInfo.server_name)
        // Reloads the settings from the database so the company settings saved during the login
        // can be read.
        DB_Setting.init()
        assertEquals("Demo City", DB_Setting.getSetting("CITYNAME", "").settingValue)
        assertEquals("driver" to "demo123", Preferences.username(app) to Preferences.password(app))
        // The token the app keeps has to equal the one the server issued for the driver.
        assertEquals(driverToken(), loggedInInfo.token)
    }

    @Test
    fun withTheServerDownTheLoginOffersRetryWhichSucceedsOnceItIsUp() {
        // Starting and then stopping a StandIn leaves a port with nothing behind it, which is
        // reused later to bring the server back.
        val down = AppRun.startStandIn()
        val port = down.httpPort
        down.stop()
        val login = AppRun.launch().get()
        assertEquals("Failed to retrieve Server Info.", AppRun.toastText())
        // Binds the register form to the first child of the content view, so the fields can be
        // filled in directly.
        val form = RegisterActivityBinding.bind(login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        form.registerUsernameGroup.setText("DEMO"); form.registerUsernameId.setText("driver"); form.registerPasswordEt.setText("demo123")
        form.registerBt.performClick()
        // The retry button lives inside the progress dialog and appears only after the login
        // request fails.
        AppRun.waitFor("the retry offer") { login.progressBar?.findViewById<View>(R.id.btnRetry)?.isShown == true }
        assertEquals("Connectivity issue.", AppRun.toastText())
        // Starts a StandIn on the same port with the seed file and a fresh temporary directory, so
        // the retry reaches a running server.
        val up = StandIn.start(port, 0, Paths.get("stubs/backend/seed.json"), Files.createTempDirectory("standin"))
        try {
            // The retry has to succeed without filling the form again.
            login.progressBar!!.findViewById<View>(R.id.btnRetry).performClick()
            AppRun.waitFor("MainActivity") { shadowOf(login).peekNextStartedActivity() != null }
            assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        } finally { up.stop() }
    }

    @Test
    fun logoutFromTheDrawerReturnsToLoginAndStopsTheServicesAndTimers() {
        val main = AppRun.logIn(AppRun.launch().get())!!.get()
        // Runs the drawer's logout item without opening the drawer.
        main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_logout, 0)
        AppRun.waitFor("the logout") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("Logged out successfully.", AppRun.toastText())
        assertNull(driverToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Two stopped services are expected, MQTT first and location second.
        val stopped = listOf(shadowOf(app).nextStoppedService, shadowOf(app).nextStoppedService).map { it.component!!.className }
        assertEquals(listOf(MqttService::class.java.name, FusedLocationService::class.java.name), stopped)
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so both throws
        // prove both timers were cancelled.
        assertThrows(IllegalStateException::class.java) { main.gpsTimer.schedule(timerTask {}, 1) }
        assertThrows(IllegalStateException::class.java) { main.notificationTimer.schedule(timerTask {}, 1) }
    }

    @Test
    fun afterALogoutTheServerMissedTheDriverLogsInAgain() {
        val first = AppRun.logIn(AppRun.launch().get())!!
        // ServerSocket(0) takes a free port and closes it at once, so the logout request finds
        // nothing listening and the server keeps the driver logged in.
        baseAPIURL = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api"
        first.get().findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_logout, 0)
        AppRun.waitFor("the logout") { shadowOf(first.get()).peekNextStartedActivity() != null }
        assertEquals("Connectivity issue.", AppRun.toastText())
        baseAPIURL = standIn.apiUrl
        // The first MainActivity is still open at this point; its controller is destroyed at the
        // end of the test.
        AppRun.logIn(AppRun.launch().get(), keepLast = true)!!
        // Trips showing after the second login prove that the server accepted a driver it still
        // held as logged in.
        AppRun.waitFor("today's trips") { (TaskListFragment.getInstance().tripList.adapter?.itemCount ?: 0) > 0 }
        first.pause().stop().destroy()
    }

    @Test
    fun theDispatcherForcesALogout() {
        val main = AppRun.logIn(AppRun.launch().get())!!.get()
        // Sends the forced logout for driver 101, the first seeded driver.
        dispatch("forceLogout?driverID=101")
        AppRun.waitFor("the logout") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The server has cleared the token as well as sending the app back to login.
        assertNull(driverToken())
    }

    @Test
    fun aCarAssignedByTheDispatcherLogsInAgainWithTheStoredCredentials() {
        AppRun.logIn(AppRun.launch().get())!!
        val packet = dispatch("carAssigned?driverID=101&carNo=23")
        // The alert is found by the packet's own message text, and its negative button is the one
        // that acts on the assignment.
        alertWith(packet["Message"].asString).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The login happens again in the background, so the test waits until the car number from
        // the order, "23", shows up.
        AppRun.waitFor("the new login") { loggedInInfo.car?.CarNo == "23" }
    }

    @Test
    fun withNoStoredCredentialsACarAssignmentReturnsToLogin() {
        val main = AppRun.logIn(AppRun.launch().get())!!.get()
        // An empty stored password means there are no credentials to log in again with.
        Preferences.savePassword(app, "")
        val packet = dispatch("carAssigned?driverID=101&carNo=17")
        alertWith(packet["Message"].asString).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Lets the posted finish and the start of the login screen run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun withNoCarTheResendButtonAsksTheBaseAndCountsDown() {
        // A driver with no car gets the car-assignment dialog right after login.
        val main = AppRun.logIn(AppRun.launch().get(), user = "nocar")!!.get()
        val resend = main.carAssignmentDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
        resend.performClick()
        assertTrue(!resend.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75))
        // The button counts down from 10 minutes: after 75 s it reads 600 − 75 = 525 s, shown as
        // "8 min 45 sec".
        assertEquals("Resend (8 min 45 sec)", resend.text.toString())
        // Nine more minutes bring the total to 10 min 15 s, which is past the end of the
        // countdown, so the plain label and the enabled state return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9))
        assertEquals("Resend", resend.text.toString())
        assertTrue(resend.isEnabled)
        // The request itself reaches the server as a message from driver 102 with MessageType 70.
        AppRun.waitFor("the car request") { state("messages").any { it["DriverID"].asInt == 102 && it["MessageType"].asInt == 70 } }
    }
}
