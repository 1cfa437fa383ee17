/*
 * Drives MainActivity under Robolectric against a StandIn server whose state is edited at class
 * start to list a newer version. The tests cover the internet and GPS LEDs, the two battery
 * prompts, the update offer that downloads a package and hands it to the installer, and
 * FloatingService's overlay bubble. useStandIn points the global baseAPIURL at the server before
 * each test, and close ends the main screen after it. Several tests change baseAPIURL or
 * Robolectric settings partway through, so this per-test reset matters.
 */
package com.lanleza.androidmobility

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.lanleza.androidmobility.services.FloatingService
import com.lanleza.androidmobility.services.FusedLocationService
import com.lanleza.androidmobility.services.MqttService
import com.lanleza.androidmobility.utils.DialogBatteryOptimize
import com.lanleza.androidmobility.utils.DialogBatterySaving
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import standin.StandIn
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files

/** The main screen's lights, battery prompts, update offer and the bubble left when it pauses (jobs F6-F8). */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    companion object {
        lateinit var standIn: StandIn
        // The server states a latest version above the installed 2.45, which UpdateChecker offers.
        @BeforeClass @JvmStatic fun start() {
            standIn = AppRun.startStandIn { it.getAsJsonObject("serverInfo").getAsJsonObject("DEMO").addProperty("latest_ver", 2.46) }
        }
        @AfterClass @JvmStatic fun stop() = standIn.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication() as MobilityDriverApp

    @Before fun useStandIn() { baseAPIURL = standIn.apiUrl }
    @After fun close() = AppRun.closeMain()

    /**
     * Returns the resource id the view's current drawable was created from. LED states are
     * compared this way with presenceOnline, presenceOffline and presenceStable.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    @Test
    fun theLightsFollowTheHttpResultsAndTheGpsFixes() {
        val main = AppRun.logIn(AppRun.launch().get())!!.get()
        // The HTTP exchanges after login must turn the internet LED to presenceOnline.
        AppRun.waitFor("the online light") { main.internetLED.resId() == main.presenceOnline }
        baseAPIURL = "http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort } + "/api"
        TaskListFragment.getInstance().fetchTrips()
        AppRun.waitFor("the offline light") { main.internetLED.resId() == main.presenceOffline }

        val fix = Location("fused").apply { latitude = 40.75; longitude = -73.98; time = System.currentTimeMillis() }
        // Sends the GPSLocationUpdates local broadcast with an empty Status and the location
        // wrapped in a Bundle under the Location key.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("GPSLocationUpdates").putExtra("Status", "")
            .putExtra("Location", Bundle().apply { putParcelable("Location", fix) }))
        shadowOf(Looper.getMainLooper()).idle()
        // Right after a location arrives the GPS LED shows presenceOnline. It reaches
        // presenceStable only later, so that check polls.
        assertEquals(main.presenceOnline, main.gpsLED.resId())
        AppRun.waitFor("the steady GPS light") { main.gpsLED.resId() == main.presenceStable }
    }

    @Test
    fun theBatteryPromptsOpenTheSettingsAndCloseOnceTheyAreOff() {
        // Power save mode is turned on and ignoring battery optimizations is left unset before
        // launch. This makes the battery saving prompt and the optimize prompt both appear.
        val power = shadowOf(app.getSystemService(PowerManager::class.java))
        power.setIsPowerSaveMode(true)
        val controller = AppRun.logIn(AppRun.launch().get())!!
        val main = controller.get()
        // Exactly one DialogBatteryOptimize must be showing.
        val optimizePrompt = ShadowDialog.getShownDialogs().filterIsInstance<DialogBatteryOptimize>().single()
        optimizePrompt.findViewById<View>(R.id.btnDisablePM).performClick()
        val optimize = shadowOf(main).nextStartedActivity
        // The action and the URI's scheme-specific part are compared as a pair. The part must be
        // the app's own package name.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS to main.packageName, optimize.action to optimize.data!!.schemeSpecificPart)
        DialogBatterySaving.getInstance().findViewById<View>(R.id.btnDisablePM).performClick()
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // Both conditions are cleared, then pause and resume let the screen check them again.
        // After that, the DialogBatterySaving singleton is gone and the optimize prompt is no
        // longer showing.
        power.setIsPowerSaveMode(false)
        power.setIgnoringBatteryOptimizations(main.packageName, true)
        controller.pause().resume()
        assertNull(DialogBatterySaving.getInstance())
        assertFalse(optimizePrompt.isShowing)
    }

    @Test
    fun theUpdateOfferDownloadsThePackageAndHandsItToTheInstaller() {
        // With an installed versionName of 2.45.1, the offer of 2.46 must still appear.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.45.1"   // a patch build
        // The package is written into this folder on external storage, so it must exist
        // beforehand.
        File(Environment.getExternalStorageDirectory(), "download").mkdirs()   // as on a phone
        val main = AppRun.logIn(AppRun.launch().get())!!.get()
        val offer = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .single { shadowOf(it).title == main.getString(R.string.new_version_available_ttl) }
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The download does not finish before the click returns, so this polls until an activity
        // start is recorded.
        AppRun.waitFor("the installer") { shadowOf(main).peekNextStartedActivity() != null }
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.action)
        // The package is handed to the installer as a content URI under this provider authority.
        assertEquals("com.lanleza.iqdriverMobility.provider", install.data!!.authority)
        // The saved latest_version.apk must match the server's download/latest.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(standIn.dataDir.resolve("download/latest.apk")),
            File(Environment.getExternalStorageDirectory(), "download/latest_version.apk").readBytes())
        // Before installing, the app stops MqttService and then FusedLocationService, in that
        // order.
        val stopped = listOf(shadowOf(app).nextStoppedService, shadowOf(app).nextStoppedService).map { it.component!!.className }
        assertEquals(listOf(MqttService::class.java.name, FusedLocationService::class.java.name), stopped)
    }

    /**
     * Builds FloatingService and runs only its onCreate.
     */
    private fun bubble() = Robolectric.buildService(FloatingService::class.java).create()

    @Test
    fun aLongPressClosesTheBubbleAndEndsItsWatcher() {
        ShadowSettings.setCanDrawOverlays(true)
        FloatingService.lastIsResume(false)   // as the main screen's pause sets it before starting the bubble
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { baseActivity = ComponentName(app, MainActivity::class.java) }))
        val service = bubble()
        (Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.last() as ViewGroup).performLongClick()
        service.destroy()
        // The watcher runs on a thread whose class is nested in FloatingService. The test passes
        // once no live thread of such a class remains after destroy.
        AppRun.waitFor("the watcher to end") { Thread.getAllStackTraces().keys.none { it.javaClass.enclosingClass == FloatingService::class.java } }
    }

    @Test
    fun aBubbleCreatedBeforeTheOverlayRightIsGrantedCloses() {
        // Overlay drawing is refused at creation and allowed before destroy; destroy must then
        // complete without throwing.
        ShadowSettings.setCanDrawOverlays(false)
        val service = bubble()
        ShadowSettings.setCanDrawOverlays(true)
        service.destroy()
    }
}
