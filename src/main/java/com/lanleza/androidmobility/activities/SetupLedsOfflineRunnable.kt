/*
 * Sets the activity's internet LED to its offline image when run.
 */
package com.lanleza.androidmobility.activities

class SetupLedsOfflineRunnable(private val activity: MainActivity): Runnable{
    override fun run() {
        activity.internetLED.setImageResource(activity.presenceOffline)
    }
}
