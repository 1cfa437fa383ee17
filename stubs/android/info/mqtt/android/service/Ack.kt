// Small stand-in for the Android MQTT service library (info.mqtt.android.service), which is not
// served by the package registry; MqttAndroidClient hands everything on to Eclipse Paho 1.2.5.
package info.mqtt.android.service

/**
 * How received messages are acknowledged. Only AUTO_ACK is used; Paho acknowledges by itself.
 */
enum class Ack {
    AUTO_ACK,
    MANUAL_ACK
}
