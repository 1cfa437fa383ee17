/*
 * Receives broadcasts carrying MQTT events and routes them into MainActivity. Only "onNewPacket"
 * events are acted on. Their JSON is parsed into a typed packet and dispatched by its class.
 * Generic packets are split further by message ID into control-center messages, car assignments
 * and forced logouts. Most UI work is posted with runOnUiThread, but the trip reload and logout
 * handlers are called directly on the receiving thread.
 */
package com.lanleza.androidmobility.activities

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.definitions.Preferences
import com.lanleza.androidmobility.fragments.MessageListFragment
import com.lanleza.androidmobility.utils.Utils
import com.jetbrains.handson.mpp.mobile.setLoggedInInfo
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.MessageType
import com.jetbrains.handson.mpp.mobile.http.DriverAPI
import com.jetbrains.handson.mpp.mobile.mqtt.GenericPacketRequest
import com.jetbrains.handson.mpp.mobile.mqtt.Parser
import com.jetbrains.handson.mpp.mobile.mqtt.TripReloadRequest
import com.jetbrains.handson.mpp.mobile.mqtt.TripRequest
import com.jetbrains.handson.mpp.mobile.mqtt.TripResult

class MqttReceiver(
    private val activity: MainActivity
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {

        val evt = intent.getStringExtra("type")

        // Any type other than the two listed, including a missing one, is ignored, and
        // "packResult" does nothing.
        when(evt) {
            "packResult" -> {  }

            "onNewPacket" -> {

                val clientID = intent.getStringExtra("clientID")
                val topic = intent.getStringExtra("topic")
                val packetJson = intent.getStringExtra("json")

                // A missing clientID or topic becomes the text "null" through toString, while a
                // missing json extra throws at the !!.
                val pack = Parser.instance.Parse(clientID.toString(), packetJson!!, topic.toString())
                // Packets of any other class fall through with no effect.
                if(pack is TripReloadRequest) {

                    activity.handleTripReloadRequest(pack)
                } else if(pack is TripRequest) {

                    activity.runOnUiThread {

                        activity.handleIncomingTrip(pack)
                    }
                } else if(pack is TripResult) {

                    activity.runOnUiThread {

                        activity.handleTripResult(pack)
                    }
                } else if(pack is GenericPacketRequest) {

                    // Message IDs other than the four codes below are ignored.
                    when(pack.messageID) {
                        MessageType.CCENTER_NORMAL.code -> {

                            activity.runOnUiThread {

                                // Shows the unread indicator and the notification text, and
                                // refreshes the message list only if its fragment is attached.
                                val unreadMessageImgView = activity.findViewById<ImageView>(R.id.imgview_unread_messages)

                                unreadMessageImgView.visibility = View.VISIBLE

                                activity.showNotificationMessage(pack.message)

                                if (MessageListFragment.instance.isAdded) {
                                    MessageListFragment.instance.refreshView()
                                }

                                // Playback needs IsVoiceMail to be true and a non-empty URL. A
                                // null setting, or any value other than "1", skips it.
                                if(pack.IsVoiceMail != null && pack.IsVoiceMail!! == true) {

                                    if(pack.URL != null && pack.URL!!.length > 0) {

                                        // Voice mails are played right away unless autoplay is turned off
                                        val autoplaySetting = DB_Setting.getSetting("VOICEMAIL_AUTOPLAY", "1")

                                        if(autoplaySetting?.settingValue == "1") {
                                            activity.PlayVoiceMail(pack.URL)
                                        }
                                    }
                                }
                            }
                        }
                        MessageType.CARNO_ASSIGNED.code -> {

                            // Credentials are read when the packet arrives, not when OK is
                            // pressed, so the dialog's button uses these captured values.
                            val username = Preferences.username(activity.applicationContext)
                            val password = Preferences.password(activity.applicationContext)

                            // Any open car assignment dialog is closed and cleared before the
                            // notice is shown.
                            if (activity.carAssignmentDialog != null) {

                                activity.carAssignmentDialog?.dismiss()
                                activity.carAssignmentDialog = null
                            }

                            activity.runOnUiThread {

                                // No dialog is built for a finishing activity, so the packet is
                                // then dropped silently.
                                if(activity.isFinishing == false) {

                                    // The notice is not cancelable, so it closes only through OK.
                                    AlertDialog.Builder(activity)
                                        .setMessage(pack.message)
                                        .setCancelable(false)
                                        .setNegativeButton("OK") { dialog, which ->

                                            if (username.isNotEmpty() && password.isNotEmpty()) {

                                                // Logs in again with the stored token, which must be
                                                // non-null here or the !! throws. Only a result with
                                                // a non-null token updates the logged-in info; any
                                                // other result is ignored.
                                                DriverAPI().login(
                                                    username,
                                                    password,
                                                    Preferences.userToken(context)!!,
                                                    Utils.deviceInformation
                                                ) { loginResult ->

                                                    if (loginResult != null) {

                                                        if (loginResult.result?.token != null)
                                                            setLoggedInInfo(loginResult.result!!)
                                                    }
                                                }

                                            } else {

                                                // Without stored credentials, the activity closes
                                                // and LoginActivity starts in a new task. This local
                                                // intent shadows the broadcast intent.
                                                activity.finish()

                                                val intent = Intent(activity, LoginActivity::class.java)
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

                                                activity.startActivity(intent)
                                            }
                                        }
                                        .show()
                                }
                            }
                        }
                        // Both logout codes share one handler and run without runOnUiThread.
                        MessageType.FORCE_LOGOUT.code -> {

                            activity.handleLogOutRequest(pack)
                        }
                        MessageType.CCENTER_FORCE_LOG_OUT.code -> {

                            activity.handleLogOutRequest(pack)
                        }
                    }
                }
            }
        }
    }
}
