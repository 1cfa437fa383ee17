/*
 * Checks the basic login path against one StandIn shared by both tests. A correct login closes the
 * login screen, shows the driver's name and fills today's trip list. A wrong password shows an
 * error toast and leaves the login screen open.
 */
package com.lanleza.androidmobility

import androidx.recyclerview.widget.RecyclerView
import com.lanleza.androidmobility.fragments.TaskListFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * One StandIn for the class, started before the first test and stopped after the last.
     */
    companion object {
        lateinit var standIn: StandIn
        @BeforeClass @JvmStatic fun start() { standIn = AppRun.startStandIn() }
        @AfterClass @JvmStatic fun stop() = standIn.stop()
    }

    /**
     * Closes the main screen after each test so the next launch starts fresh.
     */
    @After fun close() = AppRun.closeMain()

    @Test
    fun theDriverLogsInAndSeesTodaysTrips() {
        // Set before launching so the app's requests reach this class's StandIn.
        com.jetbrains.handson.mpp.mobile.baseAPIURL = standIn.apiUrl
        val login = AppRun.launch().get()
        // logIn returns a controller on success and null on failure, so !! asserts that the login
        // worked.
        val main = AppRun.logIn(login)!!.get()
        // A successful login finishes the login activity.
        assertTrue(login.isFinishing)
        assertEquals("Alex Morgan", AppRun.text(main, R.id.driverName))
        val list = TaskListFragment.getInstance().tripList
        AppRun.waitFor("today's trips") { (list.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun aWrongPasswordStaysOnTheLoginScreen() {
        com.jetbrains.handson.mpp.mobile.baseAPIURL = standIn.apiUrl
        val login = AppRun.launch().get()
        // The null result shows that the login was refused.
        assertNull(AppRun.logIn(login, password = "wrong"))
        assertEquals("Incorrect login or password. Please try again.", AppRun.toastText())
        assertTrue(!login.isFinishing)
    }
}
