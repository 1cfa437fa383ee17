package com.jetbrains.handson.mpp.mobile.mqtt

import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.soywiz.klock.DateTime
import kotlinx.serialization.Serializable
import java.util.concurrent.atomic.AtomicLong

private val lastPackId = AtomicLong()

@Serializable
open class MqttPack() {
    // The creation time in ms, moved on by one when the last pack already took it, so each id is unique.
    var id: String = lastPackId.updateAndGet { maxOf(it + 1, DateTime.nowUnixLong()) }.toString()
    /**
     * Expires 60000 ms, one minute, after creation.
     */
    var packTimeOut: Long? = DateTime.nowUnixLong() + 60000
    var packetType: String? = "MqttPack"
    var needAck: Boolean = false
    var senderType: Int = 1
    /**
     * Throws when no driver is logged in or its driverID is null.
     */
    var sender: Int = loggedInInfo.driver!!.driverID!!
    var clientID: String = ""

    constructor(ptype: String) : this() {
        packetType = ptype
        senderType = 1
        this.sender = loggedInInfo.driver!!.driverID!!
    }
}
