/*
 * Serializable response model that adds a nullable "Result" array of longs to the inherited status
 * fields.
 */
package com.jetbrains.handson.mpp.mobile.http.Models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class BaseResultArray : BaseResultCommon() {
    @SerialName("Result") var result: Array<Long>? = null
}
