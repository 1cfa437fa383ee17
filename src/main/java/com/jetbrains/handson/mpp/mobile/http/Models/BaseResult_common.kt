package com.jetbrains.handson.mpp.mobile.http.Models

import kotlinx.serialization.Serializable

@Serializable
open class BaseResult_common {
    /**
     * A result built without a decoded Status field reports CONNECTION_FAILURE.
     */
    var Status: String = "CONNECTION_FAILURE"
    var Code: Int = 0
    var Description: String = ""
}
