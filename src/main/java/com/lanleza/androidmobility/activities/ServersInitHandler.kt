/*
 * Handles the server list response for LoginActivity. Settings are loaded first, and the list is
 * saved to preferences only in their callback; a failed response shows a toast instead.
 */
package com.lanleza.androidmobility.activities

import android.widget.Toast

import com.lanleza.androidmobility.definitions.Preferences
import com.lanleza.androidmobility.interfaces.ILoadSettingsCallback
import com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa.Servers

class ServersInitHandler(private val activity: LoginActivity) : Function1<Servers?, Unit> {
    override fun invoke(servers: Servers?) {
        activity.runOnUiThread { activity.progressBar?.dismiss() }

        // A null error field counts as failure; only a present, empty error string counts as
        // success.
        if (servers != null && servers.error?.isEmpty() == true) {
            activity.loadSettings(object : ILoadSettingsCallback {
                override fun executeJob() {
                    activity.runOnUiThread {
                        // servers!! throws if the response carries no list.
                        Preferences.saveServers(activity.applicationContext, servers.servers!!)
                    }
                }
            })
        } else {
            activity.runOnUiThread {
                Toast.makeText(activity.applicationContext, "Failed to retrieve Server Info.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
