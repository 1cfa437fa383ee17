/*
 * Holds one serializable page of driver messages, with a count and a more-available flag.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * Fields missing from the input take the defaults: an empty list, 0 and true.
 */
@Serializable
data class DMessageResponse(
    var Messages: List<DMessage> = emptyList(),
    var MessageCount: Int? = 0,
    var HasMoreMessages: Boolean? = true
)
