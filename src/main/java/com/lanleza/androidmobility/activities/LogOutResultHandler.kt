/*
 * Handles the logout reply by showing a toast for success, for a connection failure or for any
 * other error. It then always returns to LoginActivity, stops the MQTT and location services,
 * cancels both timers and dismisses the progress dialog. On success, finishAffinity is queued
 * before that cleanup, which still runs afterwards.
 */
package com.lanleza.androidmobility.activities

import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.lanleza.androidmobility.services.GPSServiceHandler
import com.lanleza.androidmobility.services.MqttService
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult

class LogOutResultHandler(private val activity: MainActivity) : (BaseResult<Boolean>?) -> Unit {
    override fun invoke(baseResult: BaseResult<Boolean>?) {
        // Success needs a non-null reply with code 10 and a result; the Boolean value of that
        // result is not checked.
        if (baseResult != null && baseResult.code == 10 && baseResult.result != null) {
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    "Logged out successfully.",
                    Toast.LENGTH_LONG
                ).show()
                activity.finishAffinity()
            }
        } else if (baseResult != null && baseResult.status == "CONNECTION_FAILURE") {
            Log.d("MainActivity", "CONNECTIVITY ISSUE")
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    "Connectivity issue.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            activity.runOnUiThread {
                // A failure with no recognised status is reported as no internet when the activity
                // finds none, and otherwise as a generic error.
                if (!activity.isInternetAvailable(activity)) {
                    Toast.makeText(
                        activity.applicationContext,
                        "No internet connection detected.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        activity.applicationContext,
                        "Something went wrong",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // This block runs for every outcome and is queued after the toast block, so the user goes
        // back to login and background work stops even when logout failed.
        activity.runOnUiThread {
            // Creating Intent for starting LoginActivity
            val loginIntent = Intent(activity, LoginActivity::class.java)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) // Clearing activities above LoginActivity

            activity.startActivity(loginIntent) // Starting LoginActivity

            activity.stopService(Intent(activity, MqttService::class.java)) // Stopping MqttService
            GPSServiceHandler.StopService(activity.application) // Stopping the location service

            activity.notificationTimer.cancel() // Cancelling notification Timer
            activity.gpsTimer.cancel() // Cancelling gps Timer

            activity.progressBar?.dismiss() // Dismissing loading dialog
        }
    }

}
