/*
 * Serializable message packet built on MqttPack, to which it passes its own class name.
 */
package com.jetbrains.handson.mpp.mobile.mqtt

import com.jetbrains.handson.mpp.mobile.loggedInInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GenericPacketRequest : MqttPack("GenericPacketRequest") {

    /**
     * Read once at construction; null when no driver is logged in.
     */
    var DriverID: Int? = loggedInInfo.driver?.driverID
    @SerialName("MessageID") var messageID: Int? = -1
    var CarNo: String? = ""
    @SerialName("Message") var message: String? = ""
    var URL: String? = ""
    var IsVoiceMail: Boolean? = false


}
