package com.lanleza.androidmobility.views

import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.GPSReport
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import kotlin.jvm.internal.Ref

/**
 * Retry callback that asks the server to cancel a trip, with the reason the driver typed or
 * picked (read from cancelReason when the request is sent). The trip becomes CANCEL_REQUEST only
 * when the server accepts it; no further step follows.
 */
class CancelRetry(
    gpsReport: GPSReport,
    item: TripModel,
    cancelReason: Ref.ObjectRef<String>,
    view: TripInfoView) : CommDialogRetry.ICommDialogRetry by SendStatusRetry(
        gpsReport, item.tripState, TripState.CANCEL_REQUEST, item, TripState.CANCEL_REQUEST, view, null, { cancelReason.element ?: "" })
