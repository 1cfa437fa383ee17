// Small stand-in for the Android MQTT service library (info.mqtt.android.service), which is not
// served by the package registry; it hands everything on to Eclipse Paho 1.2.5 (MqttAsyncClient).
package info.mqtt.android.service

import android.app.Notification
import android.content.Context
import android.os.Handler
import android.os.Looper

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttToken
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * The members MQTTClient uses, over a Paho MqttAsyncClient kept in memory. As in the Android
 * library, results and callbacks reach the app on the main thread, and a listener or callback
 * attached after the call still hears a result that came first. close() may be called while
 * connected, and a later connect() starts a new Paho client.
 */
@Suppress("UNUSED_PARAMETER")
class MqttAndroidClient(
    context: Context,
    private val serverURI: String,
    val clientId: String,
    ackType: Ack = Ack.AUTO_ACK) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var client: MqttAsyncClient? = null
    private var callback: MqttCallback? = null
    // A connectComplete that arrived before any MqttCallbackExtended was set.
    private var pendingConnectComplete = false
    private var foregroundNotification: Notification? = null

    /**
     * Only kept: the app's MqttService is the started service, so nothing is shown here.
     */
    fun setForegroundService(notification: Notification) {
        foregroundNotification = notification
    }

    @Throws(MqttException::class)
    fun connect(options: MqttConnectOptions): IMqttToken {
        val paho = client ?: newClient()
        val relay = ActionRelay()
        return relay.wrap(paho.connect(options, null, relay))
    }

    fun setCallback(callback: MqttCallback?) {
        this.callback = callback
        if (callback is MqttCallbackExtended && pendingConnectComplete) {
            pendingConnectComplete = false
            mainHandler.post { callback.connectComplete(false, serverURI) }
        }
    }

    @Throws(MqttException::class)
    fun publish(topic: String, payload: ByteArray, qos: Int, retained: Boolean): IMqttDeliveryToken {
        val paho = client ?: throw MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED.toInt())
        return paho.publish(topic, payload, qos, retained)
    }

    /**
     * Never throws: a subscription that can't be sent reports onFailure to its listener.
     */
    fun subscribe(topic: String, qos: Int): IMqttToken {
        val relay = ActionRelay()
        return try {
            val paho = client ?: throw MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED.toInt())
            relay.wrap(paho.subscribe(topic, qos, null, relay))
        } catch (e: MqttException) {
            relay.failed(e)
        }
    }

    /**
     * Never throws, connected or not.
     */
    fun unsubscribe(topic: String): IMqttToken {
        val relay = ActionRelay()
        return try {
            val paho = client ?: throw MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED.toInt())
            relay.wrap(paho.unsubscribe(topic, null, relay))
        } catch (e: MqttException) {
            relay.failed(e)
        }
    }

    fun unregisterResources() {
    }

    /**
     * Disconnects at once if needed and drops the Paho client; errors are ignored.
     */
    fun close() {
        val paho = client ?: return
        client = null
        pendingConnectComplete = false
        try {
            if (paho.isConnected) paho.disconnectForcibly(0, 1000)
        } catch (e: MqttException) {
        }
        try {
            paho.close()
        } catch (e: MqttException) {
        }
    }

    private fun newClient(): MqttAsyncClient {
        val paho = MqttAsyncClient(serverURI, clientId, MemoryPersistence())
        // Set before connecting, so Paho also reports connectComplete (and again after each
        // automatic reconnect). Events of a client that has been closed are dropped.
        paho.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                mainHandler.post {
                    if (client !== paho) return@post
                    val current = callback
                    if (current is MqttCallbackExtended)
                        current.connectComplete(reconnect, serverURI ?: this@MqttAndroidClient.serverURI)
                    else
                        pendingConnectComplete = true
                }
            }

            override fun connectionLost(cause: Throwable?) {
                val reason = cause ?: MqttException(MqttException.REASON_CODE_CONNECTION_LOST.toInt())
                mainHandler.post { if (client === paho) callback?.connectionLost(reason) }
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                if (topic == null || message == null) return
                mainHandler.post { if (client === paho) callback?.messageArrived(topic, message) }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                if (token == null) return
                mainHandler.post { if (client === paho) callback?.deliveryComplete(token) }
            }
        })
        client = paho
        return paho
    }

    /**
     * Receives Paho's result for one action and hands it to the listener the caller attaches to
     * the returned token, whenever that is attached; the listener runs once, on the main thread,
     * with non-null arguments.
     */
    private inner class ActionRelay : IMqttActionListener {
        private var listener: IMqttActionListener? = null
        private var done = false
        private var delivered = false
        private var token: IMqttToken? = null
        private var error: Throwable? = null

        fun wrap(pahoToken: IMqttToken): IMqttToken {
            token = token ?: pahoToken
            return RelayToken(pahoToken, this)
        }

        fun failed(e: MqttException): IMqttToken {
            val placeholder = MqttToken(clientId)
            token = placeholder
            onFailure(placeholder, e)
            return RelayToken(placeholder, this)
        }

        @Synchronized
        fun bind(l: IMqttActionListener?) {
            listener = l
            deliver()
        }

        fun bound(): IMqttActionListener? = listener

        override fun onSuccess(asyncActionToken: IMqttToken?) = finish(asyncActionToken, null)

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) =
            finish(asyncActionToken, exception ?: MqttException(MqttException.REASON_CODE_CONNECTION_LOST.toInt()))

        @Synchronized
        private fun finish(t: IMqttToken?, e: Throwable?) {
            if (t != null) token = t
            error = e
            done = true
            deliver()
        }

        private fun deliver() {
            val l = listener ?: return
            if (!done || delivered) return
            delivered = true
            val t = token ?: MqttToken(clientId)
            val e = error
            mainHandler.post { if (e == null) l.onSuccess(t) else l.onFailure(t, e) }
        }
    }

    /**
     * Paho's token, except that the action listener goes to the relay.
     */
    private class RelayToken(private val paho: IMqttToken, private val relay: ActionRelay) : IMqttToken by paho {
        override fun setActionCallback(listener: IMqttActionListener?) = relay.bind(listener)

        override fun getActionCallback(): IMqttActionListener? = relay.bound()
    }
}
