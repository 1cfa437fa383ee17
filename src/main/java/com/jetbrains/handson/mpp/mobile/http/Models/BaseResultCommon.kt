/*
 * Status, code and description fields that response models such as BaseResultArray inherit.
 */
package com.jetbrains.handson.mpp.mobile.http.Models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
open class BaseResultCommon {
    /**
     * Keeps "CONNECTION_FAILURE" whenever the decoded JSON has no Status key.
     */
    @SerialName("Status") var status: String = "CONNECTION_FAILURE"
    @SerialName("Code") var code: Int = 0
    @SerialName("Description") var description: String = ""
}
