/*
 * Fetches OpenStreetMap z/x/y tiles; night mode uses provider ID 11 rather than 1, so its inverted
 * tiles are cached separately.
 */
package com.lanleza.androidmobility.map

class TileProvider_OSM(private val isNight:Boolean):TileProvider_Base() {

    override val isNightMode: Boolean
        get() = isNight

    override val mapProviderID: Int
        get() {
            if(isNight) return 11
            return 1
        }

    override fun getURL(zoom: Int, x: Int, y: Int): String {
        return "https://tile.openstreetmap.org/$zoom/$x/$y.png"
    }
}
