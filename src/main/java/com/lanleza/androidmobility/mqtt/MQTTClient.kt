/*
 * Keeps one MQTT connection for the driver app, run by MqttAndroidClient as a foreground service
 * with an ongoing notification. It connects with the driver's credentials and subscribes to the
 * given topics after every connect or reconnect. For each incoming message it shows a dialog,
 * which can hold a voice player, and passes the UTF-8 payload to Parser's listener and to
 * httpResultsListener. connect must run before publishing or subscribing, because it sets the
 * callbacks that drive subscriptions. close unsubscribes, clears the shared instance and releases
 * the client.
 */
package com.lanleza.androidmobility.mqtt

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.lanleza.androidmobility.BuildConfig
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.fragments.MessageListFragment
import com.jetbrains.handson.mpp.mobile.httpResultsListener
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.jetbrains.handson.mpp.mobile.mqtt.MqttListener
import com.jetbrains.handson.mpp.mobile.mqtt.Parser

import info.mqtt.android.service.Ack
import info.mqtt.android.service.MqttAndroidClient

import java.nio.charset.Charset
import java.util.Timer
import java.util.TimerTask

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONObject

/**
 * Holds the context used for the client, notifications and settings, plus the listener that is
 * installed on Parser.instance once a connection succeeds.
 */
class MQTTClient(val context: Context, val listener: MqttListener) {

    //Get a singleton instance of MQTTClient
    companion object {
        const val TAG = "MQTT_Client"
        /**
         * Set by connect and cleared by close, so it stays null until the first connect call.
         */
        var instance: MQTTClient? = null
    }

    /**
     * Topics from the latest connectComplete; unsubscribe walks this array, and close leaves it in
     * place.
     */
    var topicsSubscribed: Array<String>? = null

    //Get a client instance from Mqtt client library
    val client: MqttAndroidClient by lazy {
        // The lazy block runs once per MQTTClient, so each object keeps the same random client id
        // for its whole life.
        val clientId = MqttClient.generateClientId()
        val server = if (BuildConfig.MQTTServerURL.length == 0)"tcp://${lanleZaServerInfo.server_ip}:${lanleZaServerInfo.server_port}" else BuildConfig.MQTTServerURL

        // From API 26 a notification must name a channel; this id must match the one set on the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val channel = NotificationChannel("ForegroundServiceChannel", "MQTT Service Channel", NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }

        MqttAndroidClient(context, server, clientId, Ack.AUTO_ACK).apply {
            val notificationBuilder = Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("MQTT Client")
                .setContentText("Active")
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setShowWhen(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                notificationBuilder.setChannelId("ForegroundServiceChannel");
            }

            val notification  = notificationBuilder.build()
            // Runs the library's service in the foreground under this ongoing notification.
            setForegroundService(notification)
        }
    }

    /**
     * Each call installs a new connect action listener and a new client callback; topics defaults
     * to null, which connects without subscribing.
     */
    fun connect(topics: Array<String>? = null) {
        MQTTClient.instance = this
        try {
            val options = MqttConnectOptions()
            // The connection timeout is 30 seconds and the keep-alive is 60 * 2 = 120 seconds.
            options.connectionTimeout = 30;
            options.isAutomaticReconnect = true
            // With a clean session the broker does not keep subscriptions, which is why
            // connectComplete subscribes again after every connect, automatic reconnects included.
            options.isCleanSession = true;
            options.keepAliveInterval = (60 * 2)
            // Kotlin string concatenation turns a null driver into the text "null"; a null token
            // leaves the password null.
            options.userName = "Drivers:" + loggedInInfo.driver?.driverID;
            options.password = loggedInInfo.token?.toCharArray()

            client.connect(options).apply {

                // The action listener is attached to the token returned by connect, so it reports
                // only this connect attempt; all reports in this class use code 1.
                actionCallback = object : IMqttActionListener {
                    override fun onSuccess(token: IMqttToken?) {
                        Log.d(TAG, "Connected.")
                        Parser.instance.listener = listener
                        httpResultsListener?.OnServicesResponse(1, true, true,"CONNECTED")
                    }

                    override fun onFailure(token: IMqttToken?, throwable: Throwable?) {
                        Log.d(TAG, "Failed to connect, reason: ${throwable?.message} ")
                        // With no throwable the failure is reported with empty text.
                        if (throwable != null) {
                            httpResultsListener?.OnServicesResponse(1, false, false,throwable?.message)
                        }else{
                            httpResultsListener?.OnServicesResponse(1, false, false,"")
                        }
                    }
                }

                // The callback is registered here, inside the connect call's apply block, and it
                // outlives this attempt, so automatic reconnects reach it too.
                this@MQTTClient.client.setCallback(object : MqttCallbackExtended {
                    override fun connectComplete(reconnect: Boolean, serverURI: String){
                        // Old topics are unsubscribed before the stored array is replaced; on a
                        // reconnect the topics captured by this connect call are subscribed again.
                        if (this@MQTTClient.topicsSubscribed != null)
                        {
                            unsubscribe()
                        }
                        this@MQTTClient.topicsSubscribed = topics
                        topics?.forEach { topic ->
                            subscribeTopic(topic)
                        }
                        Log.d(TAG, "Connected to: ${serverURI}")
                    }

                    // Only reports the loss; automatic reconnect, when it succeeds, leads back to
                    // connectComplete.
                    override fun connectionLost(cause: Throwable){
                        Log.d(TAG, "The Connection was lost.")
                        httpResultsListener?.OnServicesResponse(1, false, false,"")
                    }

                    override fun messageArrived(topic: String, message: MqttMessage){
                        Log.d(TAG, "Incoming message from ${topic}: ${message}")

                        try {

                            // The dialog is built on whatever activity is current. Any exception
                            // in this block is logged at the catch below, which still lets the
                            // payload be forwarded afterwards. Such exceptions include a payload
                            // that is not a JSON object.
                            val builder = AlertDialog.Builder(MainActivity.CurrentActiveActivity)
                            builder.setTitle("Message Arrived")
                            builder.setCancelable(false)

                            val obj = JSONObject(message.toString())
                            var messageBubble = LayoutInflater.from(MainActivity.CurrentActiveActivity).inflate(R.layout.message_content, null)
                            messageBubble.findViewById<Button>(R.id.button_showmore).setVisibility(View.GONE)

                            var sender = ""
                            var isVoiceMsg : Boolean?
                                try {
                                        // A present "IsVoiceMail" key marks a message from the
                                        // base. A missing key throws, and the message is then
                                        // shown as a passenger text. If the key is true but "URL"
                                        // is missing, the message also lands in that catch.
                                        isVoiceMsg= obj.getBoolean("IsVoiceMail")
                                        if (isVoiceMsg!!)
                                        {
                                            messageBubble.findViewById<LinearLayout>(R.id.layout_messageBubble).visibility = View.GONE
                                            setListeners(obj.getString("URL"), messageBubble)
                                        }else{
                                            messageBubble.findViewById<TextView>(R.id.text_messageBody).setText(obj.getString("Message"))
                                            messageBubble.findViewById<LinearLayout>(R.id.layout_voiceMessageBubble).visibility = View.GONE
                                        }
                                        sender = "Base  "
                                    }
                                catch (e : java.lang.Exception)
                                {
                                    sender = "Passenger  "
                                    messageBubble.findViewById<TextView>(R.id.text_messageBody).setText(obj.getString("Message"))
                                    messageBubble.findViewById<LinearLayout>(R.id.layout_voiceMessageBubble).visibility = View.GONE
                                }

                            messageBubble.findViewById<TextView>(R.id.text_messageSender).setText("${sender}")
                            messageBubble.findViewById<TextView>(R.id.text_messageDate).setVisibility(View.GONE)

                            // The positive button only dismisses the dialog; the negative one also
                            // opens the message list.
                            builder.setPositiveButton(android.R.string.yes) { dialog, which ->
                            }
                            builder.setNegativeButton("reply") { dialog, which ->
                                // bring the MessageList UP
                                com.lanleza.androidmobility.activities.MainActivity.instance.showFragment(
                                    MessageListFragment.instance
                                );
                            }
                            builder.setView(messageBubble)
                            builder.create().show()
                        }
                        catch (ex : Exception)
                        {
                            Log.d("IQ", "LANLEZA error ${ex.message}")
                        }
                        // Decodes the whole payload as UTF-8, whether or not the dialog could be
                        // shown.
                        val payload = String(
                            message.getPayload(),
                            0,
                            message.getPayload().size,
                            Charset.forName("UTF-8")
                        )
                        // Parser.instance.listener is set on connect success, so messages are
                        // passed on only after some connect has succeeded.
                        Parser.instance.listener?.OnNewPack(this@MQTTClient.client.clientId, topic, payload)

                        // Reports "topic:payload", e.g. topic "a/b" and payload "x" give "a/b:x".
                        httpResultsListener?.OnServicesResponse(1, true, true,"${topic}:${payload}")
                    }

                    override fun deliveryComplete(token: IMqttDeliveryToken){

                    }
                })
            }
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }

    /**
     * Publishes at QoS 0 with the retained flag set, so the broker keeps this as the last message
     * for the topic. Kotlin's toByteArray() encodes the text as UTF-8.
     */
    fun publishMessage(topic: String, msg : String) {
        try {
            val message = MqttMessage()
            message.payload = msg.toByteArray()
            client.publish(topic, message.payload, 0, true)
            Log.d(TAG, "${msg} published to $topic")
        } catch (e: MqttException) {
            Log.d(TAG, "Error Publishing to $topic: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Unsubscribes every stored topic but does not clear the array.
     */
    fun unsubscribe(){
        this@MQTTClient.topicsSubscribed?.forEach { topic ->
            client.unsubscribe(topic)
        }
    }

    /**
     * QoS defaults to 0; the action callbacks only log the result.
     */
    fun subscribeTopic(topic: String, qos: Int = 0){
        client.subscribe(topic, qos).apply {
            actionCallback = object : IMqttActionListener {
                override fun onSuccess(token: IMqttToken) {
                    Log.d(TAG, "Subscribed to ${topic}")
                }

                override fun onFailure(token: IMqttToken, throwable: Throwable) {
                    Log.d(TAG, "Failed to subscribe to ${topic}")
                    throwable.printStackTrace()
                }
            }
        }
    }

    /**
     * Topics are unsubscribed before the client is unregistered and closed, and the notifications
     * are cancelled first.
     */
    fun close(){
        unsubscribe()
        instance = null

        stopForegroundService()
        client.unregisterResources()
        client.close()
    }

    private fun stopForegroundService() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has shown, not only the MQTT one.
        notificationManager.cancelAll()
    }

    /**
     * Builds a voice player inside the message view. The three locals are captured and shared by
     * the play button, the prepared and completion listeners, the timer task and the seek bar.
     */
    private fun setListeners(url : String, view : View) {
        var mPlayer: MediaPlayer? = null
        var isPlaying = false
        var progressTimer: Timer? = null

        mPlayer = MediaPlayer()

        val mp_duration = view.findViewById<TextView>(R.id.mp_duration)
        mp_duration.setText(String.format("0:%02d", mPlayer?.duration))

        view.findViewById<ImageView>(R.id.voice_playButton).setOnClickListener {
            // Each tap flips the flag: true plays, false stops.
            isPlaying = !isPlaying
            // The Timer that the last play scheduled is cancelled, whether this tap pauses or
            // plays again.
            progressTimer?.cancel()
            // Each tap gets a fresh Timer, but it becomes progressTimer only once the player is
            // prepared.
            var timer = Timer()

            // Stopping leaves the player stopped; the next play creates a new player and streams
            // from the start.
            if (!isPlaying) {
                if (mPlayer != null && mPlayer?.isPlaying!!) {
                    mPlayer?.stop()
                    timer.cancel()
                }
                view.findViewById<SeekBar>(R.id.voice_loadingBar).setEnabled(false)
                view.findViewById<ImageView>(R.id.voice_playButton).setImageResource(R.drawable.ic_play_circle_filled_black_32dp)
                return@setOnClickListener
            }

            view.findViewById<ImageView>(R.id.voice_playButton).setImageResource(R.drawable.ic_pause_circle_filled_black_32dp)

            try {
                if (mPlayer != null && mPlayer?.isPlaying!!) {
                    mPlayer?.stop()
                }
                // The old player is released before a new one is made, so each play streams the
                // audio again from the beginning.
                mPlayer?.release()
                var volumeLevel: Float? = null
                // The VOLUME setting is a percentage, e.g. "50" (the default) gives 0.5 and "80"
                // gives 0.8, the 0 to 1 scale setVolume takes.
                var setting = DB_Setting.getSetting("VOLUME", "50");

                if (setting != null) {
                    if (setting.settingValue != null) {
                        volumeLevel = setting.settingValue?.toFloat()!! / 100
                    }
                }

                mPlayer = MediaPlayer()

                if (mPlayer != null) {
                    // The same level is used for left and right.
                    mPlayer?.setVolume(volumeLevel!!, volumeLevel)
                }
                // On completion the timer, seek bar, time label and flag are reset, so the next
                // tap plays again.
                mPlayer?.setOnCompletionListener {
                    timer.cancel()
                    view.findViewById<ImageView>(R.id.voice_playButton).setImageResource(R.drawable.ic_play_circle_filled_black_32dp)
                    view.findViewById<SeekBar>(R.id.voice_loadingBar).setProgress(0)
                    view.findViewById<SeekBar>(R.id.voice_loadingBar).setEnabled(false)
                    view.findViewById<TextView>(R.id.mp_current).setText("0:00")
                    isPlaying = false
                }

                // The message URL is a path appended to the web server URL.
                val urlValue = lanleZaServerInfo.web_server_url + url
                mPlayer?.setDataSource(urlValue)
                mPlayer?.prepareAsync()
                // Playback, the seek bar and the progress timer start only once the asynchronous
                // preparation finishes.
                mPlayer?.setOnPreparedListener {
                    view.findViewById<SeekBar>(R.id.voice_loadingBar).setEnabled(true)
                    mPlayer?.start()
                    progressTimer = timer
                    // Fires at once and then every 500 ms, and posts each update to the UI thread
                    // because the views may only be touched there.
                    timer.scheduleAtFixedRate(
                        object : TimerTask() {
                            override fun run() {
                                MainActivity.CurrentActiveActivity?.runOnUiThread(object :
                                    Runnable {
                                    override fun run() {
                                        // The isPlaying check keeps a stopped player from updating
                                        // the views even if its timer fires once more.
                                        if (mPlayer != null && mPlayer?.isPlaying!! && isPlaying) {
                                            if (mPlayer?.duration!! > 0) {
                                                // E.g. at 15000 ms of 60000 ms the bar shows 15000 *
                                                // 100 / 60000 = 25 and the label shows "0:15".
                                                val current_second = mPlayer?.currentPosition!! / 1000
                                                view.findViewById<SeekBar>(R.id.voice_loadingBar).setProgress(
                                                    ((mPlayer?.currentPosition!! * 100) / mPlayer?.duration!!)
                                                )
                                                view.findViewById<TextView>(R.id.mp_current).setText(
                                                    String.format(
                                                        "0:%02d",
                                                        current_second
                                                    )
                                                )
                                            }
                                        }
                                    }

                                })
                            }
                        }, 0, 500
                    )
                }


            } catch (e: Exception) {
                Log.d("MessageItemAdapter", e.toString())
            }
        }

        // The autoplay default is "1", so unless the setting says otherwise, performClick runs the
        // play handler above at once.
        var setting = DB_Setting.getSetting("VOICEMAIL_AUTOPLAY", "1");

        if (setting?.settingValue == "1") {
            view.findViewById<ImageView>(R.id.voice_playButton).performClick()
        }

        view.findViewById<SeekBar>(R.id.voice_loadingBar)
            .setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // Only user drags seek, e.g. progress 25 of a 60000 ms track seeks to 25 *
                        // 60000 / 100 = 15000 ms; timer updates pass fromUser false and are
                        // ignored.
                        if (fromUser && mPlayer != null) {
                            mPlayer?.seekTo(progress * mPlayer?.duration!! / 100)
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                    }
                }
            )
    }
}
