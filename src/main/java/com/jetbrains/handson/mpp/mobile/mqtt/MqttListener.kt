/*
 * Receives incoming packets and send results, and sends packet strings to topics.
 */
package com.jetbrains.handson.mpp.mobile.mqtt

interface MqttListener {
    fun OnNewPack(clientID: String, topic: String, jsonInput: String)
    fun OnPackSentResult(packID: String, sentOK: Boolean)
    fun SendPack(topic: String, pack: String)
}
