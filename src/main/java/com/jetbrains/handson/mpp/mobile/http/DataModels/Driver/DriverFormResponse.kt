/*
 * Holds a driver form response for kotlinx.serialization: grouped forms, last shift start and end
 * values, and two nullable timestamps.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * The list fields default to empty, so input without those keys decodes to empty lists.
 */
@Serializable
data class DriverFormResponse(
    var Groups: List<GrouppedForm> = emptyList(),
    var PendingFormDate: Long?,
    var LastStartValues : List<IQ_DriversFormDataShift> = emptyList(),
    var LastEndValues : List<IQ_DriversFormDataShift>  = emptyList(),
    var ServerDate: Long?
)
