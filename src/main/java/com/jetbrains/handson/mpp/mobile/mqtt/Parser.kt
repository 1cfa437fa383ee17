/*
 * Decodes dispatcher JSON by first reading its packetType, picking the matching serializer and
 * falling back to the base MqttPack one for unknown or missing types. Decoded packets get the
 * client ID, are dropped once expired, and are acknowledged through sendPacket when they ask for
 * it. Outgoing packets are encoded the same way and handed to the listener, which must be set on
 * the shared instance first.
 */
package com.jetbrains.handson.mpp.mobile.mqtt

import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.soywiz.klock.DateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Turns the dispatcher's JSON packets into their MqttPack classes by packetType, and sends the
 * driver's packets back through the listener.
 */
class Parser {
    var listener: MqttListener? = null

    /**
     * Unlike apiJson, there is no coerceInputValues, so a null for a non-null field throws and
     * Parse returns null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    private val serializers: Map<String, KSerializer<out MqttPack>> = mapOf(
        "TripRequest" to TripRequest.serializer(),
        "TripReloadRequest" to TripReloadRequest.serializer(),
        "TripResult" to TripResult.serializer(),
        "GenericPacketRequest" to GenericPacketRequest.serializer(),
        "TripRequestResponse" to TripRequestResponse.serializer(),
        "AckPack" to AckPack.serializer()
    )

    /**
     * The packet, or null when it is malformed or its packTimeOut has passed. A packet that asks
     * for it is acknowledged.
     */
    fun Parse(clientID: String, json: String, topic: String): MqttPack? {
        return try {
            // Non-object JSON throws here and is caught below.
            val type = this.json.parseToJsonElement(json).jsonObject["packetType"]?.jsonPrimitive?.content
            val pack = this.json.decodeFromString(serializers[type] ?: MqttPack.serializer(), json)
            pack.clientID = clientID
            // A packet with no packTimeOut never expires.
            if (pack.packTimeOut?.let { it < DateTime.nowUnixLong() } == true) {
                null
            } else {
                // The acknowledgement is sent before the packet is returned to the caller.
                if (pack.needAck) sendPacket(AckPack(pack))
                pack
            }
        } catch (e: Exception) {
            println("[EXCEPTION] [Parser] : ${e.message} on $topic")
            null
        }
    }

    fun sendPacket(pack: MqttPack) {
        @Suppress("UNCHECKED_CAST")
        val serializer = (serializers[pack.packetType] ?: MqttPack.serializer()) as KSerializer<MqttPack>
        // Outgoing packets go to the logged-in driver's topic.
        val topic = "Drivers/out/${loggedInInfo.driver?.driverID}"
        listener?.SendPack(topic, json.encodeToString(serializer, pack))
        listener?.OnPackSentResult(pack.id, listener != null)
    }

    companion object {
        /**
         * One shared parser, so the listener set on it serves every caller.
         */
        val instance = Parser()
    }
}
