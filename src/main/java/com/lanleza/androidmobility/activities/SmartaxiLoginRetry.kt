/*
 * Runs the Smartaxi login for the retry dialog, which returns server settings rather than a token.
 * Those settings are stored as the LanleZa server info. LoginActivity then loads its settings and,
 * in that callback, continues with the driver server login using the reduced username. Transit
 * builds also save their URLs from the response and show the web app fragment. When no settings
 * come back, a toast is shown and the server login is still attempted.
 */
package com.lanleza.androidmobility.activities

import android.util.Log
import android.widget.Toast

import com.lanleza.androidmobility.BuildConfig
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.definitions.Preferences
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.lanleza.androidmobility.fragments.WebViewApp
import com.lanleza.androidmobility.interfaces.ILoadSettingsCallback
import com.jetbrains.handson.mpp.mobile.setLanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.http.SmartaxiAPI

import org.json.JSONObject

class SmartaxiLoginRetry(private val user: String, private val pass: String, private val activity: LoginActivity) : CommDialogRetry.ICommDialogRetry {

    override fun OnPerformRequest() {
        SmartaxiAPI().login(user, pass) { serverSettings ->
            // a dotted username carries the server login name in its second part
            var usr = user
            // For example, "abc.driver7" yields "driver7" and "a.b.c" yields "b"; a name without a
            // dot is used unchanged.
            val parts = user.split('.')
            if(parts.size >= 2) {
                usr = parts[1]
            }

            activity.runOnUiThread { activity.progressBar?.dismiss() }

            if (serverSettings?.result != null) {
                setLanleZaServerInfo(serverSettings.result!!)
                // The local switch_to_app_cust_dist setting takes the server's value as text
                // before it is updated.
                DB_Setting.updateSetting(DB_Setting.getSetting("switch_to_app_cust_dist", "50").also { serverSettings.result?.switch_to_app_cust_dist.toString().also { st -> it?.settingValue = st } }!!)

                activity.loadSettings(object : ILoadSettingsCallback {
                    override fun executeJob() {
                        activity.runOnUiThread {
                            if (BuildConfig.TransitBuild == 1) {
                                // On transit builds the server login runs only when the stored
                                // restart flag is true, and !! requires that flag to be set.
                                val restartFlag = Preferences.restartFlag(activity.applicationContext)!!
                                if(!restartFlag) {
                                    return@runOnUiThread
                                }
                            }

                            activity.doServerLogin(usr, pass)
                        }
                    }
                })

                try {
                    if (BuildConfig.TransitBuild == 1) {
                        // Any exception in this block, such as a missing "api" or "react" key, is
                        // only logged below, and the remaining saves and the fragment are skipped.
                        val jsonTransitApis = JSONObject(serverSettings.result?.transit_apis)
                        Preferences.saveBaseUrl(activity.applicationContext, serverSettings.result?.server_ip.toString())
                        Preferences.saveApiUrl(activity.applicationContext, serverSettings.result?.api_url.toString())
                        Preferences.saveTransitApiUrl(activity.applicationContext, jsonTransitApis.getString(("api")))
                        Preferences.saveTransitWebAppUrl(activity.applicationContext, jsonTransitApis.getString(("react")))
                        activity.showFragment(WebViewApp.getInstance())
                    }
                } catch (ex: Exception) {
                    Log.i("IQ", "LANLEZA " + ex.message)
                }


            } else {
                activity.runOnUiThread {
                    Toast.makeText(activity.applicationContext, "Failed to retrieve Server Info.", Toast.LENGTH_SHORT).show()
                    activity.doServerLogin(usr, pass)
                }
            }
        }
    }

    /**
     * Cancelling only closes the progress dialog.
     */
    override fun OnCancelRetry() {
        activity.runOnUiThread { activity.progressBar?.dismiss() }
    }
}
