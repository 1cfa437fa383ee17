/*
 * Handles the reply to a GPS route update by keeping the report when the update did not succeed.
 */
package com.lanleza.androidmobility.activities

import com.jetbrains.handson.mpp.mobile.tripReports
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReportResponse
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult

class UpdateRouteResultHandler(private val gpsReport: GPSReport) : (BaseResult<GPSReportResponse>?) -> Unit {
    override fun invoke(result: BaseResult<GPSReportResponse>?) {
        if (result == null || result.code != 10 || result.result == null) {
            // A null reply, a code other than 10 or a missing result all add the report to
            // tripReports.
            tripReports.add(gpsReport)
        }
    }

}
