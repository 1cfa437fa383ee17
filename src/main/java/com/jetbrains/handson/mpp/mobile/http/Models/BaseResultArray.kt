package com.jetbrains.handson.mpp.mobile.http.Models

import kotlinx.serialization.Serializable

@Serializable
class BaseResultArray : BaseResult_common() {
    /**
     * Stays null when the payload omits Result or sends null.
     */
    var Result: Array<Long>? = null
}
