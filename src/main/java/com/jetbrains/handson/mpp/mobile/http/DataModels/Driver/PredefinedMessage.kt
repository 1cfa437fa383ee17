/*
 * Serializable predefined message record; every property has a default, so kotlinx decoding
 * accepts input that omits any field.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

@Serializable
data class PredefinedMessage(
    var id: Int = -1,
    var msg: String = "",
    var DateModified: String = "",
    var status: Int = 0,
    var msg_type: Int = 0,
    var msg_el: String = ""
)
