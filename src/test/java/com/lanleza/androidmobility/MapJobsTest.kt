/*
 * Exercises the trip map preview, the navigation intents, the tile database and the tile providers
 * under Robolectric, with trips served by a StandIn server. tapFirstPickUp logs in, waits for the
 * first trip row and taps its pick-up icon, which opens the preview read through the preview
 * property. MapRenderer.install lets the map initialise and records markers, camera moves and tile
 * overlays; without it, only a warning toast appears. The database tests run DB_Tile and
 * DB_Setting calls on two threads at once, and the database must stay usable throughout. The
 * provider tests use localTiles, a TileProvider_Base subclass that fetches from a server on this
 * machine.
 */
package com.lanleza.androidmobility

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import com.google.android.gms.maps.model.LatLng
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.adapters.TripItemViewHolder
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.database.DatabaseFactory
import com.lanleza.androidmobility.database.DB_Tile
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.lanleza.androidmobility.map.TileProvider_Base
import com.lanleza.androidmobility.map.TileProvider_Google
import com.lanleza.androidmobility.map.TileProvider_OSM
import com.lanleza.androidmobility.utils.BitmapUtils
import com.lanleza.androidmobility.views.TripInfoView
import com.sun.net.httpserver.HttpServer
import gmsstandin.MapRenderer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandIn
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    companion object {
        lateinit var standIn: StandIn
        @BeforeClass @JvmStatic fun start() { standIn = AppRun.startStandIn() }
        @AfterClass @JvmStatic fun stop() = standIn.stop()
    }

    private var main: ActivityController<MainActivity>? = null
    /**
     * MapRenderer is uninstalled after each test, so withoutPlayServicesThePickUpIconOnlyWarns
     * sees no map renderer even if an earlier test installed one.
     */
    @After fun close() { AppRun.closeMain(); MapRenderer.uninstall() }

    /** Logs in and taps the pick-up icon of the first trip row; returns that row. */
    private fun tapFirstPickUp(): TripInfoView {
        baseAPIURL = standIn.apiUrl
        main = AppRun.logIn(AppRun.launch().get())
        val list = TaskListFragment.getInstance().tripList
        // Trips arrive from the server asynchronously, so this polls until the list has bound its
        // first row.
        AppRun.waitFor("today's trips") { (list.findViewHolderForAdapterPosition(0)) != null }
        val row = (list.findViewHolderForAdapterPosition(0) as TripItemViewHolder).info
        row.holder!!.imgviewPickup.performClick()
        return row
    }

    private val preview get() = main!!.get().findViewById<TripInfoView>(R.id.tripinfo)

    @Test
    fun withoutPlayServicesThePickUpIconOnlyWarns() {
        tapFirstPickUp()
        // Without MapRenderer the map fails to initialise, so the tap only shows a toast and the
        // preview stays hidden.
        assertTrue(AppRun.toastText()!!.startsWith("Google map initialization failed due to "))
        assertEquals(View.GONE, main!!.get().findViewById<View>(R.id.tripPreview).visibility)
    }

    @Test
    fun aTripRowShowsItsMarkersAndTheMapTypeToggles() {
        MapRenderer.install()
        val trip = tapFirstPickUp().tripModel!!
        val map = preview.holder!!.mapContainerRL.mMap!!
        val stops = trip.tripStops.map { LatLng(it.latitude!!, it.longitude!!) }
        assertTrue(stops.isNotEmpty())
        // Markers come in a fixed order: pick up, drop off, then one per stop numbered from 1.
        // With two stops, the titles are Pick up, Drop Off, Stop 1, Stop 2 and the tags are 0, -1,
        // 1, 2.
        assertEquals(listOf("Pick up", "Drop Off") + stops.indices.map { "Stop ${it + 1}" }, map.markers.map { it.title })
        assertEquals(listOf(LatLng(trip.startLat!!, trip.startLng!!), LatLng(trip.endLat!!, trip.endLng!!)) + stops, map.markers.map { it.position })
        assertEquals(listOf(0, -1) + stops.indices.map { it + 1 }, map.markers.map { it.tag })
        // Only the pick-up marker shows its info window.
        assertEquals(listOf(true) + List(stops.size + 1) { false }, map.markers.map { it.isInfoWindowShown })
        // The last camera move centres on the trip start at zoom 12.
        assertEquals(listOf(LatLng(trip.startLat!!, trip.startLng!!), 12f), MapRenderer.camera.last())
        assertTrue(MapRenderer.tileOverlays.last().tileProvider is TileProvider_Google)

        val toggle = preview.findViewById<ImageButton>(R.id.mapTypeToggle)
        // Each click swaps the tile overlay between TileProvider_Google and TileProvider_OSM, and
        // all stops.size + 2 markers stay on the map.
        toggle.performClick()
        assertTrue(MapRenderer.tileOverlays.last().tileProvider is TileProvider_OSM)
        assertEquals(stops.size + 2, map.markers.size)
        toggle.performClick()
        assertTrue(MapRenderer.tileOverlays.last().tileProvider is TileProvider_Google)
    }

    @Test
    fun navigateStartsTheAppOfNavigationSource() {
        MapRenderer.install()
        val trip = tapFirstPickUp().tripModel!!
        preview.holder!!.imgviewPickup.performClick()
        val at = "${trip.startLat},${trip.startLng}"
        // NAVIGATION_SOURCE 0 must give a geo URI, 1 a google.navigation URI, and 2 a waze.com
        // link. Only source 1 restricts the intent to the Google Maps package.
        for ((source, uri) in listOf("0" to "geo:$at?q=$at", "1" to "google.navigation:q=$at", "2" to "https://waze.com/ul?ll=$at&navigate=yes")) {
            // The value is changed on the row that getSetting returns, before each tap on
            // navigate.
            DB_Setting.getSetting("NAVIGATION_SOURCE", "1").settingValue = source
            preview.findViewById<ImageButton>(R.id.navigate).performClick()
            val intent = shadowOf(main!!.get()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(uri, intent.dataString)
            assertEquals(if (source == "1") "com.google.android.apps.maps" else null, intent.`package`)
        }
    }

    @Test
    fun tilesAndSettingsReadAtOnceKeepTheSharedDatabaseOpen() {
        // Stores a tile for provider 1 at zoom 12, x 1205, y 1539, so each getTile below finds it
        // in the database.
        DB_Tile.createTile(DB_Tile(-1, 1, 12, 1205, 1539, "", byteArrayOf(1)))
        // Tiles load on their own thread while each GPS fix reads a setting; both close the database after a call.
        val tiles = Executors.newSingleThreadExecutor().submit { repeat(300) { TileProvider_OSM(false).getTile(1205, 1539, 12) } }
        // Settings reads on the test thread overlap the 300 tile reads on the executor.
        // tiles.get() then rethrows any exception raised on that thread.
        repeat(300) { DB_Setting.getSetting("${DB_Setting.COLUMN_SETTING_NAME} = ?", arrayOf("VOLUME")) }
        tiles.get()
    }

    @Test
    fun aTileUpdatedOrDeletedWhileAReadHoldsTheLockLeavesTheDatabaseOpen() {
        val tile = DB_Tile.getTile(DB_Tile.createTile(DB_Tile(-1, 1, 12, 1205, 1539, "", byteArrayOf(1))))!!
        // The read database is held open under DB_Setting.lock while the update and delete run on
        // another thread. The 500 ms get gives that thread time to reach the lock, and runCatching
        // discards the timeout.
        val write = synchronized(DB_Setting.lock) {
            val db = DatabaseFactory.instance!!.readableDatabase
            val write = Executors.newSingleThreadExecutor().submit { tile.updateTile(); tile.deleteTile() }
            runCatching { write.get(500, TimeUnit.MILLISECONDS) }
            // A query on the held database must still succeed while the write thread waits.
            db.query(DB_Tile.TABLE_NAME, null, null, null, null, null, null).close()
            write
        }
        // Once the lock is released, the update and then the delete complete, so the lookup finds
        // no tile.
        write.get()
        assertNull(DB_Tile.getTile(1, 12, 1205, 1539))
    }

    /** A provider of the code's base class whose address is a server on this machine. */
    private fun localTiles(url: String) = object : TileProvider_Base() {
        override fun getURL(zoom: Int, x: Int, y: Int) = url
        // Tiles fetched by this provider are stored under provider id 11, which is why the lookups
        // below use 11.
        override val mapProviderID = 11
        override val isNightMode = true
    }

    @Test
    fun aStoredTileIsServedAndANightTileIsInvertedAndStored() {
        val stored = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)
        DB_Tile.createTile(DB_Tile(-1, 1, 12, 1205, 1539, "", stored))
        // A tile already stored is returned with exactly its stored bytes.
        assertArrayEquals(stored, TileProvider_OSM(false).getTile(1205, 1539, 12).data)

        // A 4 by 4 all-white PNG is served as the remote tile.
        val white = ByteArrayOutputStream().also { out ->
            ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { for (x in 0..3) for (y in 0..3) setRGB(x, y, 0xFFFFFF) }, "png", out)
        }.toByteArray()
        // Port 0 picks a free loopback port; a backlog of 0 leaves the queue length to the system
        // default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, white.size.toLong()); it.responseBody.use { b -> b.write(white) } }
        server.start()
        try {
            val tile = localTiles("http://127.0.0.1:${server.address.port}/12/1205/1540.png").getTile(1205, 1540, 12)
            // What Robolectric's graphics (legacy on Linux Arm) draw: the code's inverted image.
            assertArrayEquals(BitmapUtils.inverseBitmapBytes(white), tile.data)
            // The inverted bytes are also stored under provider 11, zoom 12, x 1205, y 1540.
            assertArrayEquals(tile.data, DB_Tile.getTile(11, 12, 1205, 1540)!!.image)
        } finally {
            server.stop(0)
        }

        // This port is freed at once, so the fetch fails: the returned tile has null data and
        // nothing is stored.
        val closed = ServerSocket(0).use { it.localPort }
        assertNull(localTiles("http://127.0.0.1:$closed/12/1205/1541.png").getTile(1205, 1541, 12).data)
        assertNull(DB_Tile.getTile(11, 12, 1205, 1541))
    }

    @Test
    fun theRandomUserAgentIsPrintableAscii() {
        // Joins 50 results of randomAgent(200) and requires every character to lie between space
        // and tilde.
        assertTrue((1..50).joinToString("") { localTiles("").randomAgent(200) }.all { it in ' '..'~' })
    }
}
