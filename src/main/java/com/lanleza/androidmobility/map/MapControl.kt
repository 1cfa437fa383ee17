package com.lanleza.androidmobility.map

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.android.gms.maps.model.Marker
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.databinding.MapControlBinding

/**
 * The map panel of a trip (layout map_control inflated into itself): a TouchableMapView with
 * hide, map type and navigate buttons. The Google map is created on InitMap and is in mMap once
 * ready, when the listener's onMapReady runs.
 */
class MapControl(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val binding = MapControlBinding.inflate(LayoutInflater.from(context), this, true)
    private var listener: MapControlListener? = null
    private var mapRequested = false

    var mMap: MapWrapper? = null
    var lastMarkerClicked: Marker? = null

    init {
        // TouchableMapView calls its listener on every touch, so it must be set before the first
        // one; it keeps a scrolling parent from taking the map's pans.
        binding.mapContainer.setListener { parent?.requestDisallowInterceptTouchEvent(true) }
        binding.hideMap.setOnClickListener { listener?.onBackPressed() }
        binding.mapTypeToggle.setOnClickListener {
            mMap?.toggleMapType()
            listener?.onMapToggle()
        }
        binding.navigate.setOnClickListener {
            lastMarkerClicked?.position?.let { navigateTo(it.latitude, it.longitude) }
        }
    }

    fun setListener(listener: MapControlListener) {
        this.listener = listener
        mMap?.controlListener = listener
    }

    /**
     * Starts the map once; later calls do nothing until the view is detached.
     */
    fun InitMap() {
        if (mapRequested) return
        mapRequested = true
        val nightMode = (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES
        binding.mapContainer.onCreate(null)
        binding.mapContainer.onStart()
        binding.mapContainer.onResume()
        binding.mapContainer.getMapAsync { googleMap ->
            mMap = MapWrapper(googleMap, nightMode).also { it.controlListener = listener }
            listener?.onMapReady()
        }
    }

    fun clearMapMarkers() {
        mMap?.clearMarkers()
    }

    /**
     * Opens the navigation app chosen in the settings (NAVIGATION_SOURCE: "0" system default,
     * "1" Google Maps, "2" Waze) with the destination lat,lng.
     */
    fun navigateTo(lat: Double, lng: Double) {
        val intent = when (DB_Setting.getSetting("NAVIGATION_SOURCE", "1").settingValue) {
            "0" -> Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$lat,$lng"))
            "2" -> Intent(Intent.ACTION_VIEW, Uri.parse("https://waze.com/ul?ll=$lat,$lng&navigate=yes"))
            else -> Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$lat,$lng"))
                .setPackage("com.google.android.apps.maps")
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("MapControl", "navigateTo: ${e.message}")
            Toast.makeText(context, "No navigation app found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDetachedFromWindow() {
        if (mapRequested) {
            binding.mapContainer.onPause()
            binding.mapContainer.onStop()
            binding.mapContainer.onDestroy()
            mapRequested = false
            mMap = null
        }
        super.onDetachedFromWindow()
    }
}
