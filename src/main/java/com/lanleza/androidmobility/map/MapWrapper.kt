/*
 * Configures a GoogleMap to show only custom tile overlays, plus route markers that are redrawn
 * whenever the tile source changes. markersData holds each marker's type and position, and
 * updateMap rebuilds the live markers from it after clearing the map. updateMap also replays the
 * last showPoint call, so the camera position and open info windows survive a redraw.
 */
package com.lanleza.androidmobility.map

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions

class MapWrapper constructor(map: GoogleMap?,nightMode:Boolean) {
    var controlListener: MapControlListener? = null
    var isNightMode = false
    var tileOverlay: TileOverlay? = null
    var mapProviderID = 0
    var markers = ArrayList<Marker>()
    var markersData = ArrayList<InternalMarker>()

    var mMap: GoogleMap? = null
    var lastPos: LatLng? = null
        private set

    init {
        this.mMap = map
        this.isNightMode = nightMode

        mMap?.uiSettings?.isMapToolbarEnabled = false
        mMap?.uiSettings?.isMyLocationButtonEnabled = true

        mMap?.uiSettings?.isRotateGesturesEnabled = true
        mMap?.uiSettings?.isScrollGesturesEnabled = true
        mMap?.uiSettings?.isScrollGesturesEnabledDuringRotateOrZoom = true
        mMap?.uiSettings?.isTiltGesturesEnabled = true
        mMap?.uiSettings?.isZoomControlsEnabled = true
        mMap?.setBuildingsEnabled(false)
        // MAP_TYPE_NONE hides the base map, so only the tile overlay added in updateMap is drawn;
        // zoom stays between 5 and 16.
        mMap?.mapType = GoogleMap.MAP_TYPE_NONE
        mMap?.setMinZoomPreference(5f)
        mMap?.setMaxZoomPreference(16f)


        val latLng = LatLng(40.7143528, -74.0059731)
        mMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        // Returning false keeps the SDK's default click behaviour after the listener is told.
        mMap?.setOnMarkerClickListener {
            controlListener?.markerClicked(it)
            false
        }
        updateMap()
    }


    fun showMyLocationEnabled(enabled: Boolean) {
        mMap?.isMyLocationEnabled = enabled
    }

    fun toggleMapType() {
        // Alternates between 0 and 1; for example 1 becomes (1+1)%2 = 0, matching the two branches
        // below.
        mapProviderID = (mapProviderID + 1) % 2
        updateMap()
    }

    var lastMarkType: Int = 0

    fun updateMap() {
        // GoogleMap.clear removes every marker and overlay, so the lists of live objects are reset
        // before both are added again.
        mMap?.clear()
        markers.clear()
        tileOverlay?.remove()

        val to = TileOverlayOptions()
        when (mapProviderID) {
            0 -> to.tileProvider(TileProvider_Google(isNightMode))
            1 -> to.tileProvider(TileProvider_OSM(isNightMode))
        }

        tileOverlay = mMap!!.addTileOverlay(to)
        mMap!!.mapType = GoogleMap.MAP_TYPE_NONE

        for (marker in markersData) {
            showMarker(marker)
        }
        // Runs after the markers are re-added, because showPoint opens info windows on markers
        // whose tag matches.
        lastPos?.let {
            showPoint(lastMarkType, it.latitude, it.longitude)
        }

    }

    fun clearMarkers() {
        markersData.clear()

        for(m in markers){
            m.remove()
        }
        markers.clear()
    }

    /**
     * Unlike clearMarkers, this also drops the tile overlay, which comes back only on the next
     * updateMap.
     */
    fun clear() {
        markersData.clear()
        markers.clear()
        mMap?.clear()
        mMap?.mapType = GoogleMap.MAP_TYPE_NONE
    }

    fun addMarker(lat: Double, lng: Double, markerType: Int): Marker {
        val m = InternalMarker(markerType,lat, lng)
        markersData.add(m)
        return showMarker(m)
    }

    /**
     * Type 0 becomes "Pick up", -1 "Drop Off", and any other n "Stop n", each with its own hue;
     * the type is stored as the tag for showPoint.
     */
    private fun showMarker(t: InternalMarker):Marker {
        val latLng = LatLng(t.lat,t.lng)
        // 0 is the pick-up point, -1 the drop-off point, other values are intermediate stops
        val title = when(t.markType){
            0->"Pick up"
            -1->"Drop Off"
            else-> "Stop ${t.markType}"
        }
        val hue = when(t.markType){
            0->90f
            -1->0f
            else-> 160f
        }
        val marker = mMap!!.addMarker(
            MarkerOptions()
                .zIndex(1f)
                .title(title)
                .position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(hue))
                .flat(false)
        )

        marker?.tag = t.markType
        markers.add(marker!!)

        return marker
    }

    /**
     * The raw arguments, including (0,0), are stored so updateMap can replay this call; (0,0)
     * moves the camera to the fixed default position instead, at zoom 12.
     */
    fun showPoint(markerType:Int,lat: Double, lng: Double) {

        var latLng = LatLng(lat,lng)
        lastMarkType = markerType
        lastPos = latLng

        if(lat == 0.0 && lng == 0.0){
            latLng = LatLng(40.7143528, -74.0059731)
        }

        for(m in markers){
            if(m.tag == markerType){
                m.showInfoWindow()
            }
        }

        val cupdate = CameraUpdateFactory.newLatLngZoom(latLng,12f)
        mMap!!.moveCamera(cupdate)
    }


    class InternalMarker(val markType:Int,val lat:Double, val lng:Double)

}
