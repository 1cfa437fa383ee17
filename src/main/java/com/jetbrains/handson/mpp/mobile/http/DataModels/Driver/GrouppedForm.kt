/*
 * Serializable pair of a flat IQ_DriverForm list and a list of such lists, each defaulting to
 * empty when absent.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

@Serializable
data class GrouppedForm (
    var info: List<IQ_DriverForm> = emptyList(),
    var items: List<List<IQ_DriverForm>> = emptyList()
)
