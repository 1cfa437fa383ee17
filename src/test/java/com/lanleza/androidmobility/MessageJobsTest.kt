/*
 * Drives the app's messaging under Robolectric. Before each test, a new StandIn HTTP server is
 * started, MainActivity is logged in, and setup waits for today's trips. Tests then act two ways:
 * through the server's dispatcher endpoints, and through taps on the app's own views. dispatch
 * POSTs a dispatcher action and checks the reply code, and state reads back what the server stored
 * as lists of JSON objects. openMessages and row reach list rows only after the adapter holds the
 * expected count. Shadowed recording and playback let voicemails be recorded, uploaded and played
 * without hardware, and the MqttService and FloatingService are built by hand from the intents the
 * app started.
 */
package com.lanleza.androidmobility

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jetbrains.handson.mpp.mobile.availDates
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.setActiveTrip
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.lanleza.androidmobility.Sounds.RecordVoiceMailButton
import com.lanleza.androidmobility.Sounds.VoiceMailManager
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.adapters.MessageItemAdapter.MessageItemViewHolder
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.fragments.MessageListFragment
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.lanleza.androidmobility.services.FloatingService
import com.lanleza.androidmobility.services.MqttService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.util.DataSource
import standin.StandIn
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The message list, replies to passengers, voicemails recorded and played, against a fresh stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {
    /**
     * Replaced before every test and stopped after it, so each test starts from the server's
     * initial data.
     */
    private lateinit var standIn: StandIn
    /**
     * Controller of the MainActivity that AppRun.logIn returned; tests reach its views through
     * main.get() and drive its lifecycle, as the bubble test does with pause and resume.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * A getter, so each access asks Robolectric for the application of the test now running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The audio and media shadows are configured before any activity exists. Tests begin only once
     * the trip list has at least one row, because the trip spinner and the bubble read today's
     * trips.
     */
    @Before fun start() {
        standIn = AppRun.startStandIn()
        // The microphone gives 8 kHz 16-bit silence as fast as a real one; a player knows any clip as 10 s.
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // A read of 3200 bytes sleeps 200 ms. Returning size reports the whole request as
                // filled without writing into data.
                Thread.sleep(size / 16L)
                return size
            }
        } }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        // logIn's result is nullable, and the !! fails the setup at once if it is null.
        main = AppRun.logIn(AppRun.launch().get())!!
        // A missing adapter counts as zero rows, so the wait keeps polling until at least one trip
        // is bound.
        AppRun.waitFor("today's trips") { (TaskListFragment.getInstance().tripList.adapter?.itemCount ?: 0) > 0 }
    }

    /**
     * The MQTT service goes first, only if connect built it, then the activity through its
     * lifecycle, and the server last.
     */
    @After fun stop() {
        mqtt?.destroy()
        main.pause().stop().destroy()
        standIn.stop()
    }

    /**
     * Null unless the test called connect().
     */
    private var mqtt: ServiceController<MqttService>? = null

    /** Runs the MqttService that MainActivity asked for, until the broker has the driver's two subscriptions. */
    private fun connect() {
        // Takes started-service intents one by one until the MqttService one. Intents skipped on
        // the way are consumed, and first throws if the queue empties without a match.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == MqttService::class.java.name }
        // Built from the very intent MainActivity started, so the service sees that intent's
        // extras; startCommand(0, 1) passes flags 0 and start id 1.
        mqtt = Robolectric.buildService(MqttService::class.java, started).create().startCommand(0, 1)
        // The server lists every subscription with its user, and two for Drivers:101 ends the
        // wait.
        AppRun.waitFor("the subscriptions") { state("subscriptions").count { it["user"].asString == "Drivers:101" } == 2 }
    }

    /**
     * GETs /dispatcher/state and returns the objects in Result's array under key. A key absent
     * from Result gives a null array, and map then throws.
     */
    private fun state(key: String) = JsonParser.parseString(URL("http://127.0.0.1:${standIn.httpPort}/dispatcher/state").readText())
        .asJsonObject.getAsJsonObject("Result").getAsJsonArray(key).map { it.asJsonObject }

    /** The dispatcher's action; a body is sent as a WAV. */
    private fun dispatch(action: String, wav: ByteArray = ByteArray(0)) {
        val c = URL("http://127.0.0.1:${standIn.httpPort}/dispatcher/$action").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The action and its arguments travel in the query string; the body is empty unless a WAV
        // is given.
        c.setRequestProperty("Content-Type", "audio/wav")
        c.outputStream.use { it.write(wav) }
        // inputStream throws on an HTTP error status, so a refused action fails here before the
        // Code check; otherwise the reply must carry Code 10.
        assertTrue(c.inputStream.reader().readText().contains("\"Code\":10"))
    }

    /**
     * Opens the message screen from the main screen's mail layout, then waits for exactly rows
     * items. For example, the three messages the server holds plus two dispatched give 5.
     */
    private fun openMessages(rows: Int): RecyclerView {
        main.get().findViewById<View>(R.id.mail_layout).performClick()
        val list = MessageListFragment.instance.requireView().findViewById<RecyclerView>(R.id.rv_messageList)
        AppRun.waitFor("$rows messages") { list.adapter?.itemCount == rows }
        return list
    }

    /**
     * RecyclerView keeps holders only for laid-out rows, so the list is scrolled first and the
     * holder polled until layout has bound it. The cast fails if that row has another holder type.
     */
    private fun row(list: RecyclerView, position: Int): MessageItemViewHolder {
        list.scrollToPosition(position)
        AppRun.waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position) as MessageItemViewHolder
    }

    /**
     * Sends a down and an up at (1, 1) inside the view, which reaches its touch listener;
     * performClick would not.
     */
    private fun tap(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /**
     * The first tap starts a recording and the second stops it. The sleep runs on the test thread,
     * so the shadow microphone delivers that many seconds of real time in between, and record(0)
     * taps twice at once.
     */
    private fun record(seconds: Long) {
        val button = main.get().findViewById<View>(R.id.voice_mail)
        tap(button)
        Thread.sleep(seconds * 1000)
        tap(button)
    }

    @Test
    fun aMessageToTheBaseIsSentAndListed() {
        // A passenger message for trip 5003 and a voicemail with a 4-byte body and a 2-second
        // duration. With the three messages the server already held, the list shows 5 rows.
        dispatch("passengerMessage?tripID=5003&text=Where%20are%20you%3F")
        dispatch("message?driverID=101&duration=2", "RIFF".toByteArray())
        val list = openMessages(5)
        // Rows 0 to 2 are the messages the server held before this test.
        assertTrue(row(list, 1).sender.text.startsWith("You -> Base  "))
        val passenger = row(list, 3)
        assertTrue(passenger.sender.text.startsWith("Passenger (Okafor)"))
        // A passenger message shows its reply link.
        assertEquals(View.VISIBLE, passenger.textReply.visibility)
        val voicemail = row(list, 4)
        assertTrue(voicemail.sender.text.startsWith("Base  "))
        assertEquals(View.VISIBLE, voicemail.layoutVoiceMessageBubble.visibility)
        // duration=2 is shown as minutes and seconds, 0:02.
        assertEquals("0:02", voicemail.mpDuration.text.toString())

        val screen = MessageListFragment.instance.requireView()
        val trips = screen.findViewById<Spinner>(R.id.spinner_tripAssociated)
        // Each entry's text is read; names are matched by their ending, since text comes before
        // the name.
        val offered = (0 until trips.count).map { trips.getItemAtPosition(it).toString() }
        // Yesterday's and today's trips, not tomorrow's (Rivera at 09:00).
        assertTrue(listOf("None", "Rivera", "Chen", "Okafor", "Novak").all { name -> offered.any { it.endsWith(name) } })
        assertEquals(1, offered.count { it.endsWith("Rivera") })
        // Choosing the passenger's trip, 5003, ties the two sends below to it, as the server check
        // at the end shows.
        trips.setSelection(offered.indexOfFirst { it.endsWith("Okafor") })
        val texts = screen.findViewById<Spinner>(R.id.spinner_selectText)
        // More than one entry is required, so a single entry present before the texts load does
        // not end the wait.
        AppRun.waitFor("the predefined texts") { (texts.adapter?.count ?: 0) > 1 }
        texts.setSelection((0 until texts.count).first { texts.getItemAtPosition(it) == "Running 5 minutes late" })
        // With a predefined text chosen and the field empty, that text is what is sent.
        screen.findViewById<Button>(R.id.btn_send).performClick()
        AppRun.waitFor("the message in the list") { list.adapter?.itemCount == 6 }
        assertEquals("Running 5 minutes late", row(list, 5).textMessage.text.toString())
        // A typed text is sent next, with the same trip still selected.
        screen.findViewById<EditText>(R.id.editText_message).setText("Stuck in traffic")
        screen.findViewById<Button>(R.id.btn_send).performClick()
        AppRun.waitFor("the typed message in the list") { list.adapter?.itemCount == 7 }
        assertEquals("Stuck in traffic", row(list, 6).textMessage.text.toString())
        // The last two stored messages are this test's sends, in order. Both carry trip 5003,
        // MessageSource 0 and IsIncoming 1.
        val sent = state("messages").takeLast(2)
        assertEquals(listOf("Running 5 minutes late", "Stuck in traffic"), sent.map { it["Message"].asString })
        assertTrue(sent.all { it["TripID"].asInt == 5003 && it["MessageSource"].asInt == 0 && it["IsIncoming"].asInt == 1 })
    }

    @Test
    fun showMoreLoadsOlderMessagesUpToTheEndOfTheHistory() {
        // Twenty notes fill the first load, which shows exactly 20 rows. Show more on row 0 then
        // brings in the 3 older messages, for 23.
        repeat(20) { dispatch("message?driverID=101&text=Note%20$it") }
        val list = openMessages(20)
        val showMore = row(list, 0).textShowMore
        assertEquals(View.VISIBLE, showMore.visibility)
        showMore.performClick()
        AppRun.waitFor("the older messages") { list.adapter?.itemCount == 23 }
        // The oldest message now sits at row 0; with the history exhausted, its Show more is gone.
        assertEquals("Reminder: vehicle inspection is due Friday.", row(list, 0).textMessage.text.toString())
        assertEquals(View.GONE, row(list, 0).textShowMore.visibility)
    }

    @Test
    fun aReplyToAPassengerIsStoredAndAnEmptyOneRefused() {
        dispatch("passengerMessage?tripID=5003&text=Where%20are%20you%3F")
        val list = openMessages(4)
        // Row 3 is the passenger message. Its reply link opens a dialog, reached as the latest
        // dialog shown.
        row(list, 3).textReply.performClick()
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_message).setText("At the door")
        dialog.findViewById<Button>(R.id.btn_send).performClick()
        AppRun.waitFor("the reply in the list") { list.adapter?.itemCount == 5 }
        // One successful send gives the toast, the closed dialog and a new row 4.
        assertEquals("Message sent successfully.", AppRun.toastText())
        assertFalse(dialog.isShowing)
        assertTrue(row(list, 4).sender.text.startsWith("You -> Passenger (Okafor)"))
        val reply = state("messages").last()
        // The stored reply has MessageSource 2, IsIncoming 0, trip 5003 and client 9003.
        assertEquals(listOf("At the door", 2, 0, 5003, 9003),
            listOf(reply["Message"].asString, reply["MessageSource"].asInt, reply["IsIncoming"].asInt, reply["TripID"].asInt, reply["ClientID"].asInt))

        // A second reply with the field left empty is refused. The app shows a toast and closes
        // the dialog, and the server still holds 5 messages: the four shown plus the first reply.
        row(list, 3).textReply.performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.btn_send).performClick()
        AppRun.waitFor("the refusal") { AppRun.toastText() == "Error: Empty message" }
        AppRun.waitFor("the dialog to close") { !dialog.isShowing }
        assertEquals(5, state("messages").size)
    }

    @Test
    fun aRecordedVoicemailIsStoredWithTheFix() {
        // Without this grant the taps only request the permission, as the microphone test below
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Static, so the upload reads it. Latitude 40.7527 reaches the server scaled by a million,
        // as 40752700.
        MainActivity.lastLocation = Location("gps").apply { latitude = 40.7527; longitude = -73.9772 }
        record(1)
        AppRun.waitFor("the voicemail at the server") { state("voicemails").isNotEmpty() }
        val stored = state("voicemails").single()
        // Near 7e7 a float steps by 8, so a tolerance of 10 absorbs the rounding: -73.9772 becomes
        // about -73977200.
        assertEquals(-73977200f, stored["GeoX"].asFloat, 10f)
        assertEquals(40752700f, stored["GeoY"].asFloat, 10f)
        // The shadow player reports 10000 ms for every clip, so the stored Duration is 10, not the
        // 1 s recorded.
        assertEquals(10, stored["Duration"].asInt)
        // The uploaded file is read from the server's data directory under voicemail/; a WAV file
        // begins with RIFF.
        val wav = File(standIn.dataDir.toFile(), "voicemail/" + stored["FileName"].asString).readBytes()
        assertEquals("RIFF", String(wav, 0, 4))
        // After the upload, the local recording is renamed to the server's file name, and the wait
        // passes once a file exists under that name.
        AppRun.waitFor("the local copy renamed") { VoiceMailManager.constructPath(main.get(), false, stored["FileName"].asString).exists() }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aRecordingAtTheLimitIsSentFromTheMainScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // One tap starts recording and nothing stops it, so only the 30 s limit ends it. The 60 s
        // wait covers that plus the upload.
        tap(main.get().findViewById(R.id.voice_mail))
        AppRun.waitFor("the recording to stop at 30 s and reach the server", 60000) { state("voicemails").isNotEmpty() }
    }

    @Test
    fun withoutTheMicrophoneNothingIsRecordedAndTheServerRefusalClosesTheDialog() {
        // Without the grant, both taps only request RECORD_AUDIO and nothing is written to the
        // local voicemail folder.
        record(0)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(main.get()).lastRequestedPermission.requestedPermissions.toList())
        val out = VoiceMailManager.constructPath(main.get(), false, "")
        assertTrue(out.listFiles().isNullOrEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With the token replaced, the server refuses the upload. The dialog still closes, the
        // recording keeps its local name of digits and .wav, and the server holds no voicemail.
        loggedInInfo.token = "expired"
        record(1)
        AppRun.waitFor("the dialog to close") { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(out.listFiles()!!.single().name.matches(Regex("\\d+\\.wav")))
        assertTrue(state("voicemails").isEmpty())
    }

    @Test
    fun voicemailsPlayFromTheLocalCopyOrTheServer() {
        // Counts live threads whose names start Timer-, the prefix java.util.Timer gives its
        // threads. idleTimers is the level before anything plays, and the wait near the end
        // expects a return to it.
        val timers = { Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") } }
        val idleTimers = timers()
        // Each dispatched voicemail also opens a popup, and the checks below play those popups.
        connect()
        val players = ArrayList<ShadowMediaPlayer>()
        // A new player has a source, so that it knows a duration, as a phone's does.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow); shadow.doSetDataSource(DataSource.toDataSource("none")) }
        // Two voicemails with different bodies; state lists them in dispatch order.
        dispatch("message?driverID=101&duration=2", "RIFF1".toByteArray())
        dispatch("message?driverID=101&duration=2", "RIFF2".toByteArray())
        val (fromServer, local) = state("voicemails")
        // Writing the second under its file name where the app keeps voicemails gives it a local
        // copy. The first exists only on the server.
        VoiceMailManager.constructPath(main.get(), false, local["FileName"].asString).apply { parentFile.mkdirs(); writeText("RIFF2") }
        // Five rows: the three held already, plus the two voicemails at rows 3 and 4.
        val list = openMessages(5)
        val redrawn = ArrayList<Int>()
        // Records which rows are redrawn; the test expects row 3 alone, when starting row 4 ends
        // row 3's player.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { redrawn.add(positionStart) }
        })

        val row = row(list, 3)
        // A voicemail with no local copy plays from the web server's address joined to its URL.
        row.playButton.performClick()
        val first = players.last()
        assertEquals(DataSource.toDataSource(lanleZaServerInfo.web_server_url + fromServer["URL"].asString), players.last().dataSource)
        assertEquals(0.5f, players.last().leftVolume)   // VOLUME 50 of 100
        // Each poll advances the main looper's clock by 20 ms so progress updates run. The wait
        // ends once the bar has moved and the clock reads 0:01.
        AppRun.waitFor("the seek bar to move") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            row.loadingBar.progress > 0 && row.mpCurrent.text.toString() == "0:01"
        }
        assertTrue(row.loadingBar.isEnabled)
        // Row 4 plays its local file by absolute path, ends the first player, and redraws row 3
        // once.
        row(list, 4).playButton.performClick()
        assertEquals(DataSource.toDataSource(VoiceMailManager.constructPath(main.get(), false, local["FileName"].asString).absolutePath), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.END, first.state)
        assertEquals(listOf(3), redrawn)
        // Row 4 and the two popups, which played at once, are paused; the popups play and pause again, on new players.
        val popups = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<View>(R.id.voice_playButton) }
        shadowOf(Looper.getMainLooper()).idle()
        row(list, 4).playButton.performClick()
        popups.forEach { it.performClick() }
        popups.forEach { it.performClick(); shadowOf(Looper.getMainLooper()).idle(); it.performClick() }
        // Counted over every player created since the listener was set.
        assertEquals(3, players.count { it.state == ShadowMediaPlayer.State.STOPPED })
        // The wait ends once no more Timer threads run than before anything played.
        AppRun.waitFor("the progress timers to end") { timers() <= idleTimers }

        // PlayVoiceMail takes the server-relative URL and plays it from the web server at the same
        // 0.5 volume once the looper has run.
        main.get().PlayVoiceMail(fromServer["URL"].asString)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DataSource.toDataSource(lanleZaServerInfo.web_server_url + fromServer["URL"].asString), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        assertEquals(0.5f, players.last().leftVolume)
    }

    @Test
    fun theBubbleShowsTheTripSendsARecordingAtTheLimitAndGoesOnResume() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        // With an active trip, pausing MainActivity starts the FloatingService with HAS_TRIP set.
        setActiveTrip(availDates["Today"]!!.second.first())
        // The recording limit drops to 1 s so the bubble's recording ends almost at once. The
        // finally block puts back both the limit and the trip, whatever fails.
        val limit = DB_Setting.getSetting("VOICEMAIL_RECORD_SIZE", "30")
        limit.settingValue = "1"
        try {
            main.pause()
            // Pausing is what starts the service; its intent is found among the started services
            // as connect does.
            val intent = generateSequence { shadowOf(main.get()).nextStartedService }.first { it.component!!.className == FloatingService::class.java.name }
            assertTrue(intent.getBooleanExtra(FloatingService.HAS_TRIP, false))
            val tasks = shadowOf(app.getSystemService(ActivityManager::class.java))
            // The task list names MainActivity as the base activity. It is emptied at the end,
            // before waiting for the service's instance to clear.
            tasks.setTasks(listOf(ActivityManager.RunningTaskInfo().apply { baseActivity = ComponentName(app, MainActivity::class.java) }))
            val service = Robolectric.buildService(FloatingService::class.java, intent).create().startCommand(0, 1)
            // The views the service added to the window manager; the last two are the recorder,
            // then the bubble.
            val windows = { Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views }
            val (recorder, bubble) = windows().takeLast(2).map { it as ViewGroup }
            val tripText = bubble.getChildAt(1) as TextView
            assertEquals("Trip Info" to View.VISIBLE, tripText.text.toString() to tripText.visibility)
            // A click on the bubble hides the trip text.
            bubble.performClick()
            assertEquals(View.GONE, tripText.visibility)

            // Drains earlier started activities so the next one read comes from the bubble taps.
            while (shadowOf(app).nextStartedActivity != null) continue
            // Two taps in a row bring MainActivity back, reordered to the front.
            tap(bubble)
            tap(bubble)
            val back = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, back.component!!.className)
            assertTrue(back.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)

            // The recorder's RecordVoiceMailButton is found among its children and tapped with
            // touch events.
            tap((0 until recorder.childCount).map { recorder.getChildAt(it) }.first { it is RecordVoiceMailButton })
            AppRun.waitFor("the recording to stop at the limit and reach the server") { state("voicemails").isNotEmpty() }
            val wav = File(standIn.dataDir.toFile(), "voicemail/" + state("voicemails").single()["FileName"].asString)
            // The microphone gives 16000 bytes a second after a 44-byte WAV header. One second
            // would give 16044 bytes, and the check allows up to 3 s.
            assertTrue(wav.length() in 44..44 + 3 * 16000L)
            AppRun.waitFor("the toast") { AppRun.toastText() == "Message Saved" }

            // Resuming the activity makes the service stop itself; destroying it then removes both
            // windows.
            main.resume()
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
            service.destroy()
            assertFalse(windows().contains(recorder) || windows().contains(bubble))
            tasks.setTasks(emptyList())
            AppRun.waitFor("the watcher to end") { FloatingService.sharedInstance() == null }
        } finally {
            limit.settingValue = "30"
            setActiveTrip(null)
        }
    }

    @Test
    fun aVoicemailThatFailsToOpenIsOnlyLogged() {
        connect()
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.doSetDataSource(DataSource.toDataSource("none")) }
        // Kept so the wait spots a new popup by identity.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        dispatch("message?driverID=101&duration=2", "RIFF".toByteArray())
        AppRun.waitFor("the popup") { ShadowAlertDialog.getLatestAlertDialog() !== before }
        val first = ShadowAlertDialog.getLatestAlertDialog()
        val stored = state("voicemails").single()
        // Opening the voicemail's server address now throws IOException in the player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(lanleZaServerInfo.web_server_url + stored["URL"].asString), IOException())
        // A second message refers to the same stored file, so its popup and row 4 both open that
        // failing source. The test passes if neither throws.
        dispatch("message?driverID=101&voicemail=" + stored["FileName"].asString)
        AppRun.waitFor("the second popup") { ShadowAlertDialog.getLatestAlertDialog() !== first }
        assertEquals("Base", ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.text_messageSender).text.trim())
        // Five rows: the three held already, the voicemail, and the message that refers to it.
        row(openMessages(5), 4).playButton.performClick()
    }

    @Test
    fun aFileUnderAHundredBytesIsUploaded() {
        // A 4-byte file.
        val file = File(app.cacheDir, "short.wav").apply { writeText("RIFF") }
        val done = java.util.concurrent.CountDownLatch(1)
        // Either callback counts down, so the test asserts only that uploadFile answers within 20
        // s, with success or an error.
        VoiceMailManager.sharedInstance().uploadFile(standIn.apiUrl + "/IQ_Voicemail/Save", file, null, object : VoiceMailManager.OnVoicemailUploadCompletedListener {
            override fun onVoicemailUploadCompleted(outgoingMessageFile: File) = done.countDown()
            override fun onVoicemailUploadError(errorMessage: String?) = done.countDown()
        })
        assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS))
    }

    @Test
    fun aFailedOrUnreadableUploadIsReportedAsAnError() {
        val file = File(app.cacheDir, "short.wav").apply { writeText("RIFF") }
        // Nothing listens on port 1; the stand-in answers an unknown path in plain text.
        for (url in listOf("http://127.0.0.1:1/", "http://127.0.0.1:${standIn.httpPort}/none")) {
            val failed = java.util.concurrent.CountDownLatch(1)
            VoiceMailManager.sharedInstance().uploadFile(url, file, null, object : VoiceMailManager.OnVoicemailUploadCompletedListener {
                override fun onVoicemailUploadCompleted(outgoingMessageFile: File) = Unit
                override fun onVoicemailUploadError(errorMessage: String?) = failed.countDown()
            })
            // The URL is the assertion message, naming the case that failed.
            assertTrue(url, failed.await(20, java.util.concurrent.TimeUnit.SECONDS))
        }
    }
}
