package com.lanleza.androidmobility

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.lanleza.androidmobility.activities.LoginActivity
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.databinding.RegisterActivityBinding
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Runs the app as Android would under Robolectric, against a stand-in backend on this machine.
 */
object AppRun {
    /** A new stand-in for each test class that asks for one, so every class starts from the seed (changed by [edit], if given). */
    fun startStandIn(edit: ((JsonObject) -> Unit)? = null): StandIn {
        var seed = Paths.get("stubs/backend/seed.json")
        if (edit != null) seed = Files.writeString(Files.createTempFile("seed", ".json"),
            JsonParser.parseString(Files.readString(seed)).asJsonObject.also(edit).toString())
        return StandIn.start(0, 0, seed, Files.createTempDirectory("standin")).also { baseAPIURL = it.apiUrl }
    }

    /** Runs the main looper until the condition holds, while the app's requests finish. */
    fun waitFor(what: String, timeoutMillis: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private var login: ActivityController<LoginActivity>? = null

    fun launch(): ActivityController<LoginActivity> {
        // A later launch closes the last LoginActivity: left alive, a night-mode change would recreate it.
        login?.takeUnless { it.get().isDestroyed }?.pause()?.stop()?.destroy()
        // As in a new process: the settings cache holds no rows of an earlier test's database.
        DB_Setting.values.clear()
        // A driver starts the app with a tap, so the screen is in touch mode, as on a phone.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().also { this.login = it }
        waitFor("the server list") { login.get().progressBar?.isShowing != true }
        return login
    }

    // The fragments are app-wide singletons: an earlier test's MainActivity must let go of them.

    /** Types the login as the driver would and returns the MainActivity it starts, if any. */
    fun logIn(login: LoginActivity, prefix: String = "DEMO", user: String = "driver", password: String = "demo123", keepLast: Boolean = false): ActivityController<MainActivity>? {
        val form = RegisterActivityBinding.bind((login.findViewById<android.view.ViewGroup>(android.R.id.content)).getChildAt(0))
        form.registerUsernameGroup.setText(prefix)
        form.registerUsernameId.setText(user)
        form.registerPasswordEt.setText(password)
        ShadowToast.reset()   // an earlier toast (a logout's) is not this login's answer
        form.registerBt.performClick()
        waitFor("the login") { shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null && login.progressBar?.isShowing != true }
        val next: Intent = shadowOf(login).nextStartedActivity ?: return null
        // A later login in the same run closes the last MainActivity, which holds the shared TaskListFragment.
        if (!keepLast) closeMain()
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { main = it }
    }

    private var main: ActivityController<MainActivity>? = null

    /** Closes the MainActivity of logIn at a test's end, so that its single-instance fragments leave it. */
    fun closeMain() {
        main?.takeUnless { it.get().isDestroyed }?.pause()?.stop()?.destroy()
        main = null
    }

    fun toastText(): String? = ShadowToast.getTextOfLatestToast()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
