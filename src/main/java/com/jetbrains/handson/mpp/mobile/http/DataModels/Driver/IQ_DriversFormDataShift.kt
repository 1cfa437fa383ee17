/*
 * Serializable record tying two string values to one form ID and field ID, with its own id.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

@Serializable
data class IQ_DriversFormDataShift(
    var id: Int,
    var formID: Int,
    var fieldID: Int,
    var value0: String,
    var value1: String
)
