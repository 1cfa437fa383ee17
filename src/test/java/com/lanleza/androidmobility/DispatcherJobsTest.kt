/*
 * Tests how the logged-in app reacts to dispatcher packets sent over the StandIn MQTT broker: trip
 * offers with their buttons, countdown and tones, trip results, base messages with voicemail, and
 * packets that are expired or of an unknown type. One server serves the whole class, but each test
 * logs in again and builds the MqttService that MainActivity started. Before acting, each test
 * waits until the broker lists the driver's subscriptions. Dispatcher actions are POSTs to the
 * server's dispatcher endpoints, and the same endpoints report the driver's answers. The service
 * is destroyed after each test.
 */
package com.lanleza.androidmobility

import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.fragments.IncomingTripFragment
import com.lanleza.androidmobility.fragments.IncomingTripResultFragment
import com.lanleza.androidmobility.fragments.MessageListFragment
import com.lanleza.androidmobility.services.MqttService
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.util.DataSource
import standin.StandIn
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The dispatcher reaches the logged-in driver over the stand-in's MQTT broker. */
@RunWith(RobolectricTestRunner::class)
class DispatcherJobsTest {
    companion object {
        lateinit var standIn: StandIn
        @BeforeClass @JvmStatic fun start() { standIn = AppRun.startStandIn() }
        @AfterClass @JvmStatic fun stop() = standIn.stop()
    }

    private lateinit var main: ActivityController<MainActivity>
    private lateinit var mqtt: ServiceController<MqttService>

    /**
     * POSTs to a dispatcher action, sending body as audio/wav when one is given. Every answer must
     * carry Code 10, and when it does not, the raw answer becomes the failure message.
     */
    private fun dispatcher(action: String, body: ByteArray? = null): JsonObject {
        val c = URL("http://127.0.0.1:${standIn.httpPort}/dispatcher/$action").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "audio/wav")
            c.outputStream.use { it.write(body) }
        }
        val answer = JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
        assertEquals(answer.toString(), 10, answer["Code"].asInt)
        return answer
    }

    /**
     * Lists the topics the broker holds for the user Drivers:101, the seed driver's ID being 101.
     */
    private fun subscriptions() = dispatcher("state")["Result"].asJsonObject["subscriptions"].asJsonArray
        .map { it.asJsonObject }.filter { it["user"].asString == "Drivers:101" }.map { it["topic"].asString }.toSet()

    /**
     * Returns the driver answers the server recorded for one trip, in the order the server lists
     * them.
     */
    private fun responses(tripID: Long) = dispatcher("responses?tripID=$tripID")["Result"].asJsonArray.map { it.asJsonObject }

    /** Logs in and runs the MqttService that MainActivity asked for, until the broker has its subscriptions. */
    @Before
    fun logInAndConnect() {
        // An earlier test may have pointed baseAPIURL elsewhere, so it is reset before logging in.
        baseAPIURL = standIn.apiUrl
        main = AppRun.logIn(AppRun.launch().get())!!
        val app = shadowOf(main.get().application)
        // Takes the started services in order until it reaches MqttService, discarding any others.
        // first throws if no MqttService was started.
        val started = generateSequence { app.nextStartedService }.first { it.component?.className == MqttService::class.java.name }
        // Robolectric only records the start, so the service is built from the same Intent and
        // given start ID 1.
        mqtt = Robolectric.buildService(MqttService::class.java, started).create().startCommand(0, 1)
        // Both the broadcast topic and the driver's own inbound topic must be subscribed before
        // any test publishes.
        AppRun.waitFor("the subscriptions") { subscriptions() == setOf("Drivers", "Drivers/in/101") }
    }

    @After
    fun closeConnection() {
        // Destroying the service here means the next test's setup builds a new one.
        mqtt.destroy()
    }

    /**
     * Asks the dispatcher to offer trip 5006 to driver 101 with two buttons and secs seconds to
     * answer, then returns the view of the offer once it shows.
     */
    private fun offer(secs: Int): View {
        dispatcher("tripRequest?tripID=5006&driverID=101&buttons=2&secs=$secs")
        val fragment = IncomingTripFragment.getInstance()
        AppRun.waitFor("the offer") { fragment.isVisible }
        return fragment.requireView()
    }

    /**
     * Counts the beep tones played so far in this test run.
     */
    private fun beeps() = ShadowToneGenerator.getPlayedTones().count { it.type() == ToneGenerator.TONE_PROP_BEEP }

    @Test
    fun theConnectionLightsTheLedAndEndsWithLogout() {
        val activity = main.get()
        // A later start closes the connection and opens it again; the light follows the broker.
        activity.internetLED.setImageResource(activity.presenceOffline)
        // Start ID 2 is a second start command. The LED was set offline just above, so the wait
        // can only pass once the service turns it back online.
        mqtt.startCommand(0, 2)
        AppRun.waitFor("the light") { shadowOf(activity.internetLED.drawable).createdFromResId == R.drawable.led_online }
        AppRun.waitFor("the subscriptions") { subscriptions() == setOf("Drivers", "Drivers/in/101") }
        // Logging out from the drawer must stop MqttService. Robolectric only records the stop, so
        // the test destroys the service itself, and the broker then drops the subscriptions.
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_logout, 0)
        val app = shadowOf(activity.application)
        AppRun.waitFor("the service stopped") { app.nextStoppedService?.component?.className == MqttService::class.java.name }
        mqtt.destroy()
        AppRun.waitFor("the subscriptions gone") { subscriptions().isEmpty() }
    }

    @Test
    fun anOfferIsAnsweredWithTheTappedButton() {
        val view = offer(30)
        assertEquals("77 Station Sq", view.findViewById<TextView>(R.id.txt_startAddress).text.toString())
        // A 30-second offer already shows 29, one less than secs, when it first appears.
        assertEquals("29", view.findViewById<TextView>(R.id.time_remain).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn2).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn3).visibility)
        // On arrival the offer plays an alert-call tone as well as exactly one beep.
        assertTrue(ShadowToneGenerator.getPlayedTones().any { it.type() == ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD })
        assertEquals(1, beeps())
        view.findViewById<View>(R.id.btn2).performClick()
        // Tapping a button removes the offer at once. The server then records answer 2, received
        // on the driver's outbound topic.
        assertFalse(IncomingTripFragment.getInstance().isAdded)
        AppRun.waitFor("the answer") { responses(5006).any { it["response"].asInt == 2 } }
        assertEquals("Drivers/out/101", responses(5006).last()["topic"].asString)
    }

    @Test
    fun anOfferLeftAloneIsAnsweredWithTheTimeoutCode() {
        val view = offer(2)
        // With secs=2 the countdown starts at 1. One second of main-looper time plays a second
        // beep and closes the offer, and the server then records answer 5, the timeout code of the
        // test's name.
        assertEquals("1", view.findViewById<TextView>(R.id.time_remain).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, beeps())
        assertFalse(IncomingTripFragment.getInstance().isAdded)
        AppRun.waitFor("the timeout answer") { responses(5006).any { it["response"].asInt == 5 } }
    }

    @Test
    fun theResultListsWinnersAndQuestsUntilClosed() {
        // The offer is answered with button 1 before the result of trip 5006 is asked for.
        offer(30).findViewById<View>(R.id.btn1).performClick()
        AppRun.waitFor("the answer") { responses(5006).any { it["response"].asInt == 1 } }
        dispatcher("tripResult?tripID=5006")
        val fragment = IncomingTripResultFragment.getInstance()
        AppRun.waitFor("the result") { fragment.isVisible }
        // The same driver entry is first in both the winners list and the quests list.
        assertEquals("Alex Morgan (17)", fragment.requireView().findViewById<ListView>(R.id.winnes_list).adapter.getItem(0))
        assertEquals("Alex Morgan (17)", fragment.requireView().findViewById<ListView>(R.id.quests_list).adapter.getItem(0))
        fragment.requireView().findViewById<View>(R.id.button_close).performClick()
        assertFalse(fragment.isAdded)
    }

    @Test
    fun aBaseMessagePopsUpAndItsVoicemailPlays() {
        val activity = main.get()
        // A text message from the base opens a dialog, shows the unread marker and repeats the
        // same text as a toast.
        dispatcher("message?driverID=101&text=Come%20to%20the%20base")
        AppRun.waitFor("the message") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Come to the base", dialog.findViewById<TextView>(R.id.text_messageBody).text.toString())
        assertEquals("Base", dialog.findViewById<TextView>(R.id.text_messageSender).text.trim())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgview_unread_messages).visibility)
        assertEquals("Come to the base", AppRun.toastText())
        // The negative button opens the message list. Its adapter is kept so the test can tell
        // when the voicemail refreshes the list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRun.waitFor("the message list") { MessageListFragment.instance.isVisible }
        val list = MessageListFragment.instance.requireView().findViewById<RecyclerView>(R.id.rv_messageList)
        AppRun.waitFor("the messages") { list.adapter != null }
        val shown = list.adapter

        val players = ArrayList<MediaPlayer>()
        // Every player reports a 1000 ms duration, and players collects each MediaPlayer the app
        // creates, so the wait can find the voicemail's player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Robolectric's new player has no duration before it has a source (a phone's gives 0).
        ShadowMediaPlayer.setCreateListener { player, shadow -> players.add(player); shadow.doSetDataSource(DataSource.toDataSource("none")) }
        // 64 zero bytes posted with duration=1 become a voicemail, and the URL in the answer's
        // first sent packet is its path on the server.
        val url = dispatcher("message?driverID=101&duration=1", ByteArray(64))["Result"].asJsonObject["sent"]
            .asJsonArray[0].asJsonObject["packet"].asJsonObject["URL"].asString
        AppRun.waitFor("the list refreshed") { list.adapter !== shown }
        // The voicemail's player must use the server's HTTP address plus that path as its source,
        // and it must reach STARTED.
        val voicemail = DataSource.toDataSource("http://127.0.0.1:${standIn.httpPort}$url")
        AppRun.waitFor("the voicemail") { players.any { shadowOf(it).dataSource == voicemail && shadowOf(it).state == ShadowMediaPlayer.State.STARTED } }
        val voice = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Base", voice.findViewById<TextView>(R.id.text_messageSender).text.trim())
        // A voicemail dialog hides the text bubble but still names Base as its sender.
        assertEquals(View.GONE, voice.findViewById<View>(R.id.layout_messageBubble).visibility)
    }

    @Test
    fun expiredAndUnknownPacketsAreNotDispatched() {
        val activity = main.get()
        // A separate client publishes straight to the broker, without going through the dispatcher
        // endpoints.
        val client = MqttClient("tcp://127.0.0.1:${standIn.mqttPort}", "test", MemoryPersistence())
        client.connect()
        val past = System.currentTimeMillis() - 1000
        // A Weather packet on the broadcast topic must open nothing.
        client.publish("Drivers", """{"id":"2","packetType":"Weather","MessageID":100}""".toByteArray(), 0, false)
        // A packTimeOut one second in the past makes this message expired.
        client.publish("Drivers/in/101", """{"id":"1","packTimeOut":$past,"packetType":"GenericPacketRequest","MessageID":100,"Message":"Old","IsVoiceMail":false}""".toByteArray(), 0, false)
        client.disconnect()
        // The expired message still opens its dialog with its text. The checks below show that it
        // does not show the unread marker, does not toast its text and does not open an offer.
        AppRun.waitFor("the old message's dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Old", ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.text_messageBody).text.toString())
        // Idling runs any work the two packets queued before the final checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imgview_unread_messages).visibility)
        assertFalse(AppRun.toastText() == "Old")
        assertFalse(IncomingTripFragment.getInstance().isAdded)
    }
}
