/*
 * Wraps GPS reports; a missing Reports key decodes to an empty list.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

@Serializable
data class GPSReportResponse(
    var Reports: List<GPSReport> = emptyList()
)
