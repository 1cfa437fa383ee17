/*
 * Blocks the calling thread for one second, then sets gpsLED to presenceStable on the UI thread.
 */
package com.lanleza.androidmobility.activities

class GpsLedUpdater(
    private val activity: MainActivity
) {

    fun run() {

        Thread.sleep(1000L)
        activity.runOnUiThread {
            activity.gpsLED.setImageResource(activity.presenceStable)
        }
    }

}
