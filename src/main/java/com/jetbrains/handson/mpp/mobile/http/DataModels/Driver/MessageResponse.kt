/*
 * Serializable wrapper for a list of DriverMessage; the list is empty when Messages is absent from
 * the input.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(
    var Messages : List<DriverMessage> = listOf()
)
