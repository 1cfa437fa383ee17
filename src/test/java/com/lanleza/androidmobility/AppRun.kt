package com.lanleza.androidmobility

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.lanleza.androidmobility.activities.LoginActivity
import com.lanleza.androidmobility.activities.MainActivity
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
    /** A new stand-in for each test class that asks for one, so every class starts from the seed. */
    fun startStandIn(): StandIn =
        StandIn.start(0, 0, Paths.get("stubs/backend/seed.json"), Files.createTempDirectory("standin")).also {
            baseAPIURL = it.apiUrl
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

    fun launch(): ActivityController<LoginActivity> {
        // A driver starts the app with a tap, so the screen is in touch mode, as on a phone.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor("the server list") { login.get().progressBar?.isShowing != true }
        return login
    }

    // The fragments are app-wide singletons: an earlier test's MainActivity must let go of them.
    private var lastMain: ActivityController<MainActivity>? = null

    /** Types the login as the driver would and returns the MainActivity it starts, if any. */
    fun logIn(login: LoginActivity, prefix: String = "DEMO", user: String = "driver", password: String = "demo123"): ActivityController<MainActivity>? {
        val form = RegisterActivityBinding.bind((login.findViewById<android.view.ViewGroup>(android.R.id.content)).getChildAt(0))
        form.registerUsernameGroup.setText(prefix)
        form.registerUsernameId.setText(user)
        form.registerPasswordEt.setText(password)
        form.registerBt.performClick()
        waitFor("the login") { shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null && login.progressBar?.isShowing != true }
        val next: Intent = shadowOf(login).nextStartedActivity ?: return null
        lastMain?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { lastMain = it }
    }

    fun toastText(): String? = ShadowToast.getTextOfLatestToast()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
