/*
 * Holds one driver's record for kotlinx.serialization; every property is nullable and defaults to
 * null, so keys missing from the input decode as null.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DriverInfo (
    @SerialName("DriverID") var driverID: Int? = null,
    var CarNo: String? = null,
    var FirstName: String? = null,
    var LicenseNumber: String? = null,
    var LastName: String? = null,
    @SerialName("FullName") var fullName: String? = null
)
