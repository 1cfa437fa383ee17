/*
 * Sets the activity's internet LED to its online image when run.
 */
package com.lanleza.androidmobility.activities

class SetupLedsOnlineRunnable(private val activity: MainActivity): Runnable{
    override fun run() {
        activity.internetLED.setImageResource(activity.presenceOnline)
    }
}
