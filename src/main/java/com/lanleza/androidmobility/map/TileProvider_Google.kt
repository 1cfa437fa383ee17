/*
 * Fetches Google tiles; night mode uses provider ID 10 instead of 0, so its inverted tiles are
 * cached apart.
 */
package com.lanleza.androidmobility.map

import kotlin.math.roundToInt

 class TileProvider_Google(private val isNight:Boolean):TileProvider_Base() {


    override val isNightMode: Boolean
        get() = isNight
    override val mapProviderID: Int
        get() {
            if(isNight) return 10
            return 0
        }

    override fun getURL(zoom: Int, x: Int, y: Int): String {
        // Rounding a value in [0,3) gives a host index of 0, 1, 2 or 3.
        var index = (Math.random() * 3).roundToInt()
        return "https://mt$index.google.com/vt/lyrs=m@121&x=$x&y=$y&z=$zoom"
    }
}
