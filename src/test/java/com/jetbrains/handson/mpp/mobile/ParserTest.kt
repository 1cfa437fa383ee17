package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.DriverInfo
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.DriverLoginInfo
import com.jetbrains.handson.mpp.mobile.mqtt.AckPack
import com.jetbrains.handson.mpp.mobile.mqtt.GenericPacketRequest
import com.jetbrains.handson.mpp.mobile.mqtt.MqttListener
import com.jetbrains.handson.mpp.mobile.mqtt.MqttPack
import com.jetbrains.handson.mpp.mobile.mqtt.Parser
import com.jetbrains.handson.mpp.mobile.mqtt.TripRequest
import com.jetbrains.handson.mpp.mobile.mqtt.TripRequestResponse
import com.jetbrains.handson.mpp.mobile.mqtt.TripResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ParserTest {
    private val sent = ArrayList<Pair<String, String>>()
    private val parser = Parser.instance
    private val later = System.currentTimeMillis() + 60000

    @Before
    fun logIn() {
        setLoggedInInfo(DriverLoginInfo(driver = DriverInfo(driverID = 12), token = "t"))
        sent.clear()
        parser.listener = object : MqttListener {
            override fun OnNewPack(clientID: String, topic: String, jsonInput: String) {}
            override fun OnPackSentResult(packID: String, sentOK: Boolean) {}
            override fun SendPack(topic: String, pack: String) { sent.add(topic to pack) }
        }
    }

    private fun pack(type: String, fields: String, timeOut: Long = later) =
        """{"id":"1","packTimeOut":$timeOut,"packetType":"$type","needAck":false,"senderType":0,"sender":0,"clientID":""$fields}"""

    @Test
    fun packetsAreParsedIntoTheirClassesAndAnswered() {
        val request = parser.Parse("c1", pack("TripRequest", ""","possibleResponses":[1,2],"tripData":{"ID":55,"Trip_Num":"A","Mileage":2.0}"""), "Drivers/in/12")
        assertTrue(request is TripRequest)
        assertEquals("c1", request!!.clientID)
        assertEquals(55L, (request as TripRequest).tripData!!.ID)

        val result = parser.Parse("c1", pack("TripResult", ""","winners":["Ann"]"""), "Drivers") as TripResult
        assertEquals(listOf("Ann"), result.winners)
        val message = parser.Parse("c1", pack("GenericPacketRequest", ""","MessageID":100,"Message":"Hi","IsVoiceMail":false"""), "Drivers") as GenericPacketRequest
        assertEquals(100, message.messageID)
        assertEquals("Hi", message.message)

        parser.sendPacket(TripRequestResponse(request, 2))
        assertEquals("Drivers/out/12", sent.single().first)
        val answer = parser.Parse("c1", sent.single().second, "Drivers/out/12") as TripRequestResponse
        assertEquals(55L, answer.tripID)
        assertEquals(2, answer.response)
        assertEquals(12, answer.sender)
    }

    @Test
    fun aPacketAskingForAnAckIsAcknowledged() {
        parser.Parse("c1", pack("TripResult", "").replace("\"needAck\":false", "\"needAck\":true"), "Drivers")
        val ack = parser.Parse("c1", sent.single().second, "x") as AckPack
        assertEquals("1", ack.ackId)
    }

    @Test
    fun unknownTypesExpiredAndMalformedPackets() {
        val plain = parser.Parse("c1", pack("Weather", ""","rain":true"""), "Drivers")
        assertEquals(MqttPack::class, plain!!::class)
        assertNull(parser.Parse("c1", pack("TripResult", "", timeOut = System.currentTimeMillis() - 1), "Drivers"))
        assertNull(parser.Parse("c1", "{not json", "Drivers"))
        assertNull(parser.Parse("c1", pack("TripResult", ""","tripID":"abc""""), "Drivers"))
    }
}
