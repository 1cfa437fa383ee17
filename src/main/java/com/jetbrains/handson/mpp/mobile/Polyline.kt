package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.CarPosition
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Great-circle distance in metres between two points given in degrees (haversine).
 */
fun degreesToMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6371000.0 * asin(sqrt(a))
}

/**
 * The fixes as one encoded polyline: each latitude and longitude at 1e5 precision, as the
 * difference from the previous point, in 5-bit chunks offset by 63.
 */
fun polyline_encode(points: List<CarPosition>): String {
    val out = StringBuilder()
    var lastLat = 0L
    var lastLng = 0L
    for (point in points) {
        val lat = (point.lat * 1e5).roundToLong()
        val lng = (point.lng * 1e5).roundToLong()
        encodeValue(lat - lastLat, out)
        encodeValue(lng - lastLng, out)
        lastLat = lat
        lastLng = lng
    }
    return out.toString()
}

private fun encodeValue(delta: Long, out: StringBuilder) {
    var value = if (delta < 0) (delta shl 1).inv() else delta shl 1
    while (value >= 0x20) {
        out.append(((0x20 or (value and 0x1f).toInt()) + 63).toChar())
        value = value shr 5
    }
    out.append((value + 63).toInt().toChar())
}
