/*
 * Serializable acknowledgement packet typed "AckPack" that records its creation time and the id of
 * the packet it acknowledges.
 */
package com.jetbrains.handson.mpp.mobile.mqtt

import com.soywiz.klock.DateTime
import kotlinx.serialization.Serializable

@Serializable
class AckPack : MqttPack {
    val timeReceived = DateTime.nowUnixLong()

    /**
     * Id of the MqttPack to ack.
     */
    var ackId = ""

    constructor() : super("AckPack") {

    }

    constructor(pack: MqttPack?) : this() {
        // A null pack leaves ackId as the empty default.
        pack?.let {
            this.ackId = pack.id
        }
    }
}
