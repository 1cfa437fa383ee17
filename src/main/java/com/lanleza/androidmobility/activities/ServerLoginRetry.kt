/*
 * Performs the driver login when the retry dialog asks for it, and turns the result into UI
 * feedback on the main thread. A returned token is stored as the logged-in info, the credentials
 * are saved and MainActivity replaces LoginActivity; other outcomes show a toast. Every outcome
 * except a connection failure ends by dismissing the activity's progress dialog, while a failure
 * leaves it open for another OnPerformRequest.
 */
package com.lanleza.androidmobility.activities

import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.lanleza.androidmobility.BuildConfig
import com.lanleza.androidmobility.definitions.Preferences
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.lanleza.androidmobility.utils.Utils
import com.jetbrains.handson.mpp.mobile.getLanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.setLoggedInInfo
import com.jetbrains.handson.mpp.mobile.http.DriverAPI

class ServerLoginRetry(private val activity: LoginActivity, private val user: String, private val pass: String) : CommDialogRetry.ICommDialogRetry {
    override fun OnPerformRequest() {
        // The stored user token is unwrapped with !!, so it must exist before a login is
        // attempted.
        DriverAPI().login(user, pass, Preferences.userToken(activity.applicationContext)!!, Utils.getDeviceInformation()) { loginResult ->

            if (loginResult?.result?.token != null) {
                setLoggedInInfo(loginResult.result!!)

                if(BuildConfig.STAGING_LEVEL == 0) {
                    getLanleZaServerInfo().web_server_url = ""
                }
                Preferences.saveUsername(activity.applicationContext, user)
                Preferences.savePassword(activity.applicationContext, pass)

                activity.runOnUiThread {
                    try {
                        // A failing toast is only logged, so the navigation below still happens.
                        Toast.makeText(activity.applicationContext, "Success", Toast.LENGTH_SHORT).show()
                    } catch (ex: Exception) {
                        Log.e("IQ", "LANLEZA Exception on toast-success (Login Activity): ${ex.message}")
                    }

                    // Finishing LoginActivity before launching MainActivity keeps the login screen
                    // out of the back stack.
                    activity.finish()
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                }
            } else if (loginResult != null && loginResult.result?.token == null && loginResult.status != "CONNECTION_FAILURE") {
                activity.runOnUiThread { Toast.makeText(activity.applicationContext, "Incorrect login or password. Please try again.", Toast.LENGTH_SHORT).show() }
            } else if(loginResult?.status == "CONNECTION_FAILURE") {
                // The dialog stays, offering Retry, as the other retry handlers do.
                activity.runOnUiThread { Toast.makeText(activity.applicationContext, "Connectivity issue.", Toast.LENGTH_SHORT).show(); activity.progressBar?.requestFailed() }
                return@login
            } else if(loginResult?.result?.status?.equals(20) == true) {
                val errMsg: String? = loginResult.result?.description
                activity.runOnUiThread { Toast.makeText(activity.applicationContext, "Error: $errMsg", Toast.LENGTH_SHORT).show() }
            }
            else if(loginResult == null) {
                activity.runOnUiThread { Toast.makeText(activity.applicationContext, "Unknown error occurred", Toast.LENGTH_SHORT).show() }
            }

            // Skipped only by the connection-failure return above.
            activity.runOnUiThread { activity.progressBar?.dismiss() }
        }
    }

    /**
     * Cancelling just closes the progress dialog; nothing is retried or stored.
     */
    override fun OnCancelRetry() {
        activity.runOnUiThread { activity.progressBar?.dismiss() }
    }
}
