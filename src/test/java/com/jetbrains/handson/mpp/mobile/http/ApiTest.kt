/*
 * Runs the app's HTTP API classes and its GPS sending against a StandIn server that is started
 * once for the whole class. The class setup first looks up the server through SmartaxiAPI and then
 * logs the seed driver in through DriverAPI. Both results are stored in the globals
 * lanleZaServerInfo and loggedInInfo, which the tests read afterwards. await turns each
 * callback-style call into a blocking one, and the server's dispatcher/state endpoint shows what
 * the calls stored. baseAPIURL is shared by every test, so any test that points it elsewhere puts
 * it back in a finally block.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jetbrains.handson.mpp.mobile.Models.Form
import com.jetbrains.handson.mpp.mobile.Models.SubmitForm
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.Models.ValueObjectPost
import com.jetbrains.handson.mpp.mobile.Models.ValueObject
import com.jetbrains.handson.mpp.mobile.gps_onNewGPSLocation
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.CarPosition
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.MessageType
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.lastSendCount
import com.jetbrains.handson.mpp.mobile.lastTimeLocationSend
import com.jetbrains.handson.mpp.mobile.pendingLocations
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.jetbrains.handson.mpp.mobile.sendGPS
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.jetbrains.handson.mpp.mobile.setLanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.setLoggedInInfo
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import standin.StandIn
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The app's API classes against the stand-in backend, logged in as its seed driver.
 */
class ApiTest {
    companion object {
        lateinit var standIn: StandIn

        /**
         * Blocks the test thread until call hands its callback one value, and returns that value.
         * If the callback never fires, get throws TimeoutException after 30 seconds. Only the
         * first complete counts, so a second callback is ignored.
         */
        fun <T> await(call: ((T) -> Unit) -> Unit): T {
            val answer = CompletableFuture<T>()
            call { answer.complete(it) }
            return answer.get(30, TimeUnit.SECONDS)
        }

        /**
         * Reads the server's whole dispatcher state as JSON and returns its Result object, where
         * the tests find the stored signatures and locations.
         */
        fun state(): JsonObject = JsonParser.parseString(URL("http://127.0.0.1:${standIn.httpPort}/dispatcher/state").readText())
            .asJsonObject.getAsJsonObject("Result")

        @BeforeClass @JvmStatic
        fun logIn() {
            // baseAPIURL is set from the new server before any API call, so every request below
            // goes to it.
            standIn = StandIn.start(0, 0, Paths.get("stubs/backend/seed.json"), Files.createTempDirectory("standin"))
            baseAPIURL = standIn.apiUrl
            // The explicit type argument is needed here because await cannot infer T from this
            // lambda alone.
            val server = await<BaseResult<com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa.ServerInfo>?> { SmartaxiAPI().login("DEMO.driver", "demo123", it) }
            setLanleZaServerInfo(server!!.result!!)
            // The driver login comes after the server info is stored. Each !! fails the whole
            // class setup if an answer is null or carries no result.
            val login = await { DriverAPI().login("driver", "demo123", "", "test device", it) }
            setLoggedInInfo(login!!.result!!)
        }

        @AfterClass @JvmStatic
        fun stop() = standIn.stop()
    }

    @Test
    fun serverLookupAndLogin() {
        assertEquals("127.0.0.1", lanleZaServerInfo.server_ip)
        assertEquals(101, loggedInInfo.driver!!.driverID)
        assertEquals("DEMO", await { SmartaxiAPI().getServers(it) }!!.servers.single().serverPrefix)
        // A wrong password does not give a null answer. It comes back as a result with code 20, a
        // description and no result.
        val wrong = await { DriverAPI().login("driver", "nope", "", "", it) }!!
        assertEquals(20, wrong.code)
        assertTrue(wrong.description.isNotEmpty())
        assertNull(wrong.result)
    }

    @Test
    fun tripsChangeStateAndStops() {
        val trips = await { TripAPI().getTrips(it) }!!.result!!
        assertEquals(trips.trips.size, trips.total)
        // Picks the first trip that has stops, so the stop update below has a stop to change.
        val trip = trips.trips.map { TripModel(it) }.first { it.tripStops.isNotEmpty() }

        // Reports a move from the trip's current state to its next state, and the server's answer
        // must end with a report carrying that next state.
        val report = GPSReport(-1, trip.id.toLong(), trip.tripState.state, trip.toTripState.state, 1L, 40.0, -73.0, 1L)
        val moved = await { TripAPI().updateRoute(report, trip.toTripState.state, false, it) }!!
        assertEquals(trip.toTripState.state, moved.result!!.Reports.last().toState)
        val stop = trip.tripStops.first()
        // 1234 is sent as the stop's pickup time and is read back below as RealPickUpTime.
        assertEquals(true, await { TripAPI().updateTripStop(stop.ID.toString(), 1234L, null, it) }!!.result)

        // Fetches the trips again, so the assertions see what the server stored rather than the
        // local model.
        val again = await { TripAPI().getTrips(it) }!!.result!!.trips.first { it.ID == trip.id.toLong() }
        assertEquals(trip.toTripState.state, again.Trip_State)
        assertEquals(1234L, again.TripStops.first { it.ID == stop.ID }.RealPickUpTime)
        // An unknown stop ID gives code 20 rather than a null answer.
        assertEquals(20, await { TripAPI().updateTripStop("999999", 1L, null, it) }!!.code)
    }

    @Test
    fun signatureIsStoredAsPng() {
        // Only the subtype and the count of stored signatures are checked, so a short Base64 MIME
        // body is enough.
        val png = Base64.getMimeEncoder().encodeToString(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        val saved = await { TripAPI().saveSignature("5003", "sign/2024_01_31", true, png, it) }!!.result!!
        assertEquals("sign/2024_01_31", saved.subtype)
        assertEquals(1, state().getAsJsonArray("signatures").size())
    }

    @Test
    fun fixesReachTheServerAsOnePolyline() {
        lanleZaServerInfo.log_distance = 100000
        gps_onNewGPSLocation(CarPosition().apply { lat = 40.70001; lng = -74.0 })
        gps_onNewGPSLocation(CarPosition().apply { lat = 40.70101; lng = -74.00102 })
        gps_onNewGPSLocation(CarPosition().apply { lat = 40.70202; lng = -74.00203 })
        // Each loop treats lastSendCount above zero as a send still running. The first wait
        // outlasts any send the fixes started, sendGPS then pushes what is left, and the second
        // wait lets that push finish.
        while (lastSendCount > 0) Thread.sleep(20)
        sendGPS()
        while (lastSendCount > 0) Thread.sleep(20)
        val fixes = state().getAsJsonArray("locations").map { it.asJsonObject }
        // All three fixes reach the server in order, as separate location rows, each carrying the
        // driver ID from the login.
        assertEquals(listOf(40.70001, 40.70101, 40.70202), fixes.map { it["Lat"].asDouble })
        assertEquals(-74.00203, fixes.last()["Lng"].asDouble, 1e-9)
        assertTrue(fixes.all { it["DriverID"].asInt == 101 })
    }

    @Test
    fun aResentFixLeavesTheUnsentRouteAlone() {
        lanleZaServerInfo.log_distance = 100000
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens there and
        // every send fails.
        baseAPIURL = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/api"
        lastTimeLocationSend = System.currentTimeMillis()
        try {
            gps_onNewGPSLocation(CarPosition().apply { lat = 40.8; lng = -74.0 })
            gps_onNewGPSLocation(CarPosition().apply { lat = 40.81; lng = -74.0 })
            sendGPS()
            while (lastSendCount > 0) Thread.sleep(20)
            sendGPS()
            while (lastSendCount > 0) Thread.sleep(20)
            // The two failed sends leave at least two pending entries. The first keeps a non-empty
            // polyline and is a different object from the second.
            assertTrue(pendingLocations[0].polyline.isNotEmpty())
            assertNotSame(pendingLocations[0], pendingLocations[1])
        } finally {
            baseAPIURL = standIn.apiUrl
            // The pending list and the last send time are globals, so they are reset for the tests
            // that follow.
            pendingLocations.clear()
            lastTimeLocationSend = 0
        }
    }

    @Test
    fun aSubmittedFormGivesTheNextItsLastValues() {
        // true asks for the start form. Field 2 of the first row of the first group is the mileage
        // that is submitted below.
        val start = await { DriverAPI().getFormData(Form.FormType.DEFAULT, true, it) }!!.result!!
        val mileage = start.groups[0].items[0].first { it.id == 2 }
        val submit = SubmitForm().apply {
            FormType = Form.FormType.DEFAULT.id
            IsStart = true
            values = arrayListOf(ValueObjectPost().apply { id = mileage.id; values = arrayListOf(ValueObject().apply { value0 = "15234" }) })
        }
        assertEquals(true, await { DriverAPI().pushFormsData(submit, it) }!!.result)
        val end = await { DriverAPI().getFormData(Form.FormType.DEFAULT, false, it) }!!.result!!
        // The end form (false) carries the start form's submitted value for field 2, found through
        // findData(true, 2).
        assertEquals("15234", end.findData(true, 2)!!.value0)
    }

    @Test
    fun messagesAreSentAndListed() {
        assertEquals(true, await { DriverAPI().sendMessage("Running late", MessageType.NORMAL, 40f, -73f, 5003, it) }!!.result)
        assertEquals(true, await { DriverAPI().sendPassengerMessage(5003, 9003, "At the door", it) }!!.result)
        // null asks for the newest messages. A page of 2 holds the two messages just sent, in the
        // order they were sent, and more remain.
        val newest = await { DriverAPI().getMessages(null, 2, it) }!!.result!!
        assertEquals(listOf("Running late", "At the door"), newest.Messages.map { it.message })
        assertTrue(newest.HasMoreMessages!!)
        // Paging from the first message's GPSTime returns only messages no newer than it, and a
        // page of 50 reaches the end.
        val older = await { DriverAPI().getMessages(newest.Messages.first().GPSTime, 50, it) }!!.result!!
        assertTrue(older.Messages.all { it.GPSTime!! <= newest.Messages.first().GPSTime!! })
        assertEquals(false, older.HasMoreMessages)

        assertTrue(await { DispatcherAPI().getPredefinedMessages(it) }!!.result!!.all { it.msg_type == 1 })
        assertEquals("5550100", await { DispatcherAPI().getSettings(it) }!!.result!!.settings!!["PHONE"])
    }

    @Test
    fun aVoicemailIsStoredAndServedBack() {
        val wav = byteArrayOf(82, 73, 70, 70, 1, 2, 3)
        val saved = await<BaseResult<VoicemailAPI.SaveVoicemailResponse>?> {
            VoicemailAPI().saveVoicemail(-73f, 40f, 3, Base64.getMimeEncoder().encodeToString(wav), it)
        }!!.result!!
        // The returned URLPath, joined to web_server_url from the stored server info, serves back
        // exactly the uploaded bytes.
        assertEquals(wav.toList(), URL(lanleZaServerInfo.web_server_url + saved.URLPath).readBytes().toList())
    }

    @Test
    fun aServerThatIsDownGivesAnEmptyResult() {
        val port = ServerSocket(0).use { it.localPort }
        baseAPIURL = "http://127.0.0.1:$port/api"
        try {
            // With nothing listening, these three calls answer with status CONNECTION_FAILURE,
            // while getServers answers null.
            assertEquals("CONNECTION_FAILURE", await { TripAPI().getTrips(it) }!!.status)
            assertEquals("CONNECTION_FAILURE", await { TripAPI().updateTripStop("1", 1L, null, it) }!!.status)
            assertEquals("CONNECTION_FAILURE", await<BaseResult<VoicemailAPI.SaveVoicemailResponse>?> { VoicemailAPI().saveVoicemail(0f, 0f, 1, "", it) }!!.status)
            assertNull(await { SmartaxiAPI().getServers(it) })
        } finally {
            baseAPIURL = standIn.apiUrl
        }
    }

    @Test
    fun anAnswerCutShortGivesNull() {
        // A gzip answer cut off in its header: the client's exception has no message.
        val cut = byteArrayOf(0x1f, 0x8b.toByte(), 8, 0)
        // A one-socket server reads up to one buffer of each request and answers every connection
        // with a 200 whose gzip body stops after four bytes. close makes accept throw, and
        // runCatching swallows that, which ends the daemon thread.
        val server = ServerSocket(0)
        thread(isDaemon = true) {
            runCatching { while (true) server.accept().use {
                it.getInputStream().read(ByteArray(8192))
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nContent-Length: 4\r\n\r\n".toByteArray() + cut)
            } }
        }
        baseAPIURL = "http://127.0.0.1:${server.localPort}/api"
        try {
            // A body cut short gives null from both calls, not a CONNECTION_FAILURE result.
            assertNull(await { TripAPI().updateTripStop("1", 1L, null, it) })
            assertNull(await { SmartaxiAPI().login("DEMO.driver", "demo123", it) })
        } finally {
            baseAPIURL = standIn.apiUrl
            server.close()
        }
    }
}
