/*
 * Serializable record that bundles a status code, device and driver IDs, and a list of GPS
 * reports.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * When decoding, fields missing from the input take the -1 or empty-list defaults.
 */
@Serializable
data class CarGPSReport(
    var Status: Int = -1,
    var DeviceID: Long? = -1,
    var DriverID: Long? = -1,
    var Reports: List<GPSReport> = emptyList()
)
