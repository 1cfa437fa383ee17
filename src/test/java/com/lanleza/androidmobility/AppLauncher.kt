package com.lanleza.androidmobility

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.lanleza.androidmobility.fragments.TaskListFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: the app as Android starts it, under Robolectric, against the stand-in
 * backend. Run by `mvn test -Dtest=AppLauncher`, not by the test run. With -Dlogin=true it logs the
 * seed driver in. The screen goes to target/app-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
class AppLauncher {
    @Test
    fun start() {
        val standIn = AppRun.startStandIn()
        var screen: Activity = AppRun.launch().get()
        if (System.getProperty("login") == "true") {
            screen = AppRun.logIn(screen as com.lanleza.androidmobility.activities.LoginActivity)!!.get()
            AppRun.waitFor("today's trips") { (TaskListFragment.getInstance().tripList.adapter?.itemCount ?: 0) > 0 }
        }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/app-screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${screen.javaClass.simpleName}: $file")
        standIn.stop()
    }
}
