/*
 * Tests the drawer's other screens and the web-app sign-in under Robolectric against one StandIn
 * server, started once before the class and stopped after it. Each test logs in through AppRun and
 * opens a screen by running a navigation menu item, then idling the main looper. Settings are
 * submitted through the confirmation dialog and read straight from the settings table. fetch and
 * signInOnWebApp talk to the server over plain HTTP, so the pages a WebView was told to load can
 * be checked without rendering them. After each test the main screen is closed and the
 * process-wide night mode is reset to follow the system.
 */
package com.lanleza.androidmobility

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.navigation.NavigationView
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.lanleza.androidmobility.activities.LoginActivity
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.definitions.Preferences
import com.lanleza.androidmobility.fragments.ContactUsFragment
import com.lanleza.androidmobility.fragments.SettingsFragment
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.lanleza.androidmobility.fragments.WebViewApp
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandIn
import java.net.HttpURLConnection
import java.net.URL

/** The drawer's other screens (settings, contact us, trip history, contracts, financials) and the web-app login. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    companion object {
        lateinit var standIn: StandIn
        /**
         * Started once for the class, so every test here shares the server's state.
         */
        @BeforeClass @JvmStatic fun start() { standIn = AppRun.startStandIn() }
        @AfterClass @JvmStatic fun stop() = standIn.stop()
    }

    private val base get() = standIn.apiUrl.removeSuffix("/api")

    /**
     * The API base address is a global, set again before every test.
     */
    @Before fun newStart() { com.jetbrains.handson.mpp.mobile.baseAPIURL = standIn.apiUrl }

    /**
     * The night mode is static in AppCompatDelegate, so a dark theme chosen in one test is undone
     * here.
     */
    @After fun close() {
        AppRun.closeMain()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Launches the login screen and logs in, returning the MainActivity it opened.
     */
    private fun loggedIn(): MainActivity {
        val login = AppRun.launch()
        val main = AppRun.logIn(login.get())!!.get()
        login.pause().stop().destroy()   // it finished; left alive, a night-mode change would recreate it
        return main
    }

    private fun open(main: MainActivity, item: Int): MainActivity {
        // performIdentifierAction runs the item as if it were chosen from the drawer. Idling lets
        // the fragment transaction finish before the caller reads views.
        main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * Submit asks for confirmation in an alert. The positive button saves, and idling runs what
     * the save posts, such as a theme change.
     */
    private fun submitSettings(main: MainActivity) {
        main.findViewById<Button>(R.id.btn_Submit).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The value in the settings table itself. */
    private fun stored(name: String) = DB_Setting.getSetting("${DB_Setting.COLUMN_SETTING_NAME} = ?", arrayOf(name))?.settingValue

    /**
     * Any status but 200 fails the test, with the URL as the message. A cookie, when given, is
     * sent as is.
     */
    private fun fetch(url: String, cookie: String? = null): String {
        val c = URL(url).openConnection() as HttpURLConnection
        cookie?.let { c.setRequestProperty("Cookie", it) }
        assertEquals(url, 200, c.responseCode)
        return c.inputStream.reader().readText()
    }

    /** The driver signs in on the web app's form: its LoginSuccess address and the session cookie the WebView keeps. */
    private fun signInOnWebApp(): Pair<String, String> {
        val c = URL("$base/transit/app/login").openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header can be read.
        c.instanceFollowRedirects = false
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("login=DEMO.driver&password=demo123&phone=5550199&country=US".toByteArray()) }
        assertEquals(302, c.responseCode)
        // Location is a path and is joined to base. Of Set-Cookie, only the name=value part before
        // the first semicolon is kept.
        return base + c.getHeaderField("Location") to c.getHeaderField("Set-Cookie").substringBefore(';')
    }

    @Test
    fun settingsShowTheStoredValuesAndSubmitStoresThemForTheNextLogin() {
        val main = open(loggedIn(), R.id.nav_settings)
        val textSize = main.findViewById<SeekBar>(R.id.sb_textSize)
        val recordSize = main.findViewById<SeekBar>(R.id.sb_voicemailRecordSize)
        assertEquals(0, textSize.progress)                // the app's TEXT_SIZE 10
        assertEquals(0, recordSize.progress)              // its VOICEMAIL_RECORD_SIZE 30 s, the bar's start
        assertEquals(50, main.findViewById<SeekBar>(R.id.sb_volume).progress)
        assertTrue(main.findViewById<RadioButton>(R.id.btn_imperial).isChecked)
        // Text size is 10 plus progress and the recording limit is 30 plus progress, so 6 stores
        // 16 and 10 stores 40. Volume stores its progress, 80.
        textSize.progress = 6
        recordSize.progress = 10
        main.findViewById<SeekBar>(R.id.sb_volume).progress = 80
        main.findViewById<CheckBox>(R.id.cbox_includeFerries).performClick()
        submitSettings(main)
        assertEquals(listOf("16", "40", "80", "1"), listOf(stored("TEXT_SIZE"), stored("VOICEMAIL_RECORD_SIZE"), stored("VOLUME"), stored("INCLUDE_FERRIES")))
        assertNull(main.supportFragmentManager.fragments.find { it is SettingsFragment })   // the theme is unchanged
        MainActivity.adjustFontSize(main)
        // fontScale is TEXT_SIZE over 10: 16 gives 1.6.
        assertEquals(1.6f, main.resources.configuration.fontScale, 0.001f)
        // Saved again untouched, the recording limit stays 40 s (issue 13, slip 5: it grew by 30 s on each save).
        open(main, R.id.nav_settings)
        // The stored 40 is shown again as progress 10, that is 40 minus 30.
        assertEquals(10, main.findViewById<SeekBar>(R.id.sb_voicemailRecordSize).progress)
        main.findViewById<SeekBar>(R.id.sb_voicemailRecordSize).progress = 10
        submitSettings(main)
        assertEquals("40", stored("VOICEMAIL_RECORD_SIZE"))

        // A logout and a new login keep them: the server's settings are the company's.
        open(main, R.id.nav_logout)
        // Logout starts the login screen, which is then built from that intent.
        AppRun.waitFor("the logout") { shadowOf(main).peekNextStartedActivity() != null }
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // Waits until the server-list progress dialog is gone or was never made.
        AppRun.waitFor("the server list") { login.get().progressBar?.isShowing != true }
        val again = open(AppRun.logIn(login.get())!!.get(), R.id.nav_settings)
        // After the new login, the screen shows progress 6 and 80 again.
        assertEquals(listOf(6, 80), listOf(R.id.sb_textSize, R.id.sb_volume).map { again.findViewById<SeekBar>(it).progress })
    }

    @Test
    fun wazeMissingOffersTheStoreAndADarkThemeRecreatesTheScreen() {
        val main = loggedIn()
        open(main, R.id.nav_settings)
        // Drains started activities so the next one read is the store page.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // The navigation app chosen is not installed here, so an alert asks first. Confirming
        // opens its store page, and the choice falls back to the external maps option.
        main.findViewById<RadioButton>(R.id.btn_waze).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.waze", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(main.findViewById<RadioButton>(R.id.btn_gMapExternal).isChecked)
        // A dark theme, once submitted, sets night mode to YES, and the old activity is destroyed
        // as the mode change recreates it.
        main.findViewById<RadioButton>(R.id.rb_dark_dark).performClick()
        submitSettings(main)
        assertEquals("1", stored("NAVIGATION_SOURCE"))
        assertEquals(1, Preferences.appTheme(main))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(main.isDestroyed)
        // The new screen holds the trip list once, not copies of the screens restored beside it.
        assertEquals(listOf(TaskListFragment.getInstance()), MainActivity.instance.supportFragmentManager.fragments)
    }

    @Test
    fun aScreenOpenedFromTheDrawerIsTheOneATapReaches() {
        val main = open(loggedIn(), R.id.nav_contact_us)
        val close = main.findViewById<Button>(R.id.close_button)
        // The close button's center in window coordinates, where the decor view looks for the view
        // under the point.
        val at = IntArray(2).also { close.getLocationInWindow(it) }
        val (x, y) = at[0] + close.width / 2f to at[1] + close.height / 2f
        val now = SystemClock.uptimeMillis()
        // As a finger: the whole window finds the view under the point.
        main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // Closing removes the contact screen, and the trip list is visible again.
        assertNull(main.supportFragmentManager.fragments.find { it is ContactUsFragment })
        assertTrue(TaskListFragment.getInstance().isVisible)
    }

    @Test
    fun contactUsShowsTheCompanyAndCachesItsLogo() {
        val main = open(loggedIn(), R.id.nav_contact_us)
        assertEquals("1 Depot Rd, Demo City, NY 10001", AppRun.text(main, R.id.tv_address))
        assertEquals(listOf("http://127.0.0.1", "dispatch@demo.invalid", "5550100"),
            listOf(R.id.tv_site, R.id.tv_email, R.id.tv_phone).map { AppRun.text(main, it) })
        // The logo counts as shown once the ImageView holds a bitmap.
        val shown = { main.findViewById<ImageView>(R.id.logo).drawable is BitmapDrawable }
        AppRun.waitFor("the logo") { shown() }
        val logo = URL(lanleZaServerInfo.customer_img).readBytes()
        // The cache keeps the logo's byte size and its Base64 bytes as two settings.
        assertEquals(logo.size.toString(), stored("customer_img_size"))
        assertArrayEquals(logo, Base64.decode(stored("customer_img"), Base64.DEFAULT))
        // Reused while the size stays: the address now answers 404.
        lanleZaServerInfo.customer_img = "$base/img/none.png"
        main.findViewById<Button>(R.id.close_button).performClick()
        open(main, R.id.nav_contact_us)
        AppRun.waitFor("the cached logo") { shown() }
        // A new size downloads it again, here over an emptied cache.
        DB_Setting.saveSetting(DB_Setting.getSetting("customer_img", "").apply { settingValue = "" })
        lanleZaServerInfo.customer_img = "$base/img/customer.png"
        // One more than the cached size forces a fresh download.
        lanleZaServerInfo.customer_img_size = logo.size + 1
        main.findViewById<Button>(R.id.close_button).performClick()
        open(main, R.id.nav_contact_us)
        AppRun.waitFor("the logo downloaded again") { shown() }
        assertArrayEquals(logo, Base64.decode(stored("customer_img"), Base64.DEFAULT))
    }

    @Test
    fun tripHistoryLoadsTheDriversTripReport() {
        val main = open(loggedIn(), R.id.nav_trip_history)
        val url = shadowOf(main.findViewById<WebView>(R.id.trip_history_webview)).lastLoadedUrl
        // The token from the login, with nightmode=0 under the default theme.
        assertEquals("$base/TripReport?token=${loggedInInfo.token}&nightmode=0", url)
        assertTrue(fetch(url).contains("Trip history – Alex Morgan"))
        // Back while the page still loads: its end finds the screen closed.
        val web = main.findViewById<WebView>(R.id.trip_history_webview)
        main.findViewById<View>(R.id.trip_history_back).performClick()
        // Calling onPageFinished by hand after Back runs the page-end code against the closed
        // screen; the test passes if it returns without throwing.
        shadowOf(web).webViewClient.onPageFinished(web, url)
    }

    @Test
    fun contractsAndFinancialsShowWithTheWebAppAndLoadItsPages() {
        // The visibility of the two drawer items on a given screen.
        val items = { main: MainActivity -> listOf(R.id.nav_contracts, R.id.nav_financials).map { main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(it).isVisible } }
        // Without a stored web-app address, both items are hidden.
        assertEquals(listOf(false, false), items(loggedIn()))
        // Storing the address shows both items on the next login.
        Preferences.saveTransitWebAppUrl(RuntimeEnvironment.getApplication(), "$base/transit/app/")
        val main = loggedIn()
        assertEquals(listOf(true, true), items(main))
        // Only the cookie is used: each page is fetched with it as its session.
        val cookie = signInOnWebApp().second
        for ((item, view, page) in listOf(Triple(R.id.nav_contracts, R.id.contractsWebView, "PendingContracts"),
                Triple(R.id.nav_financials, R.id.financialsWebView, "Earnings"))) {
            val url = shadowOf(open(main, item).findViewById<WebView>(view)).lastLoadedUrl
            // Each page's address carries HideAppBar=True.
            assertEquals("$base/transit/app/$page?HideAppBar=True", url)
            assertTrue(fetch(url, cookie).contains("<title>$page</title>"))
            // A server redirect (an expired session sent to sign in, say) is followed, not answered with the page again.
            val web = main.findViewById<WebView>(view)
            // false means the WebView loads the redirect target itself.
            assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
                override fun getUrl() = Uri.parse("$base/transit/app/login")
                override fun isForMainFrame() = true
                override fun isRedirect() = true
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }))
        }
    }

    @Test
    fun theWebAppsLoginSuccessLogsTheDriverIn() {
        val login = AppRun.launch().get()
        // The address is stored before the fragment opens, since the page it loads is built from
        // it.
        Preferences.saveTransitWebAppUrl(login, "$base/transit/app/")
        login.showFragment(WebViewApp.getInstance())
        shadowOf(Looper.getMainLooper()).idle()
        val web = login.findViewById<WebView>(R.id.registerWebView)
        assertEquals("$base/transit/app/?isMobileApp=true", shadowOf(web).lastLoadedUrl)
        assertTrue(fetch(shadowOf(web).lastLoadedUrl).contains("Driver sign in"))
        val success = signInOnWebApp().first
        // The success address is loaded and progress 100 is reported by hand; the app then logs in
        // and starts MainActivity.
        web.loadUrl(success)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        AppRun.waitFor("the login") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        // The token is the part of the success address between token= and the next &.
        assertEquals(success.substringAfter("token=").substringBefore('&'), Preferences.userToken(login))
        // The phone stored is the one sent on the sign-in form.
        assertEquals("5550199", Preferences.phone(login))
    }
}
