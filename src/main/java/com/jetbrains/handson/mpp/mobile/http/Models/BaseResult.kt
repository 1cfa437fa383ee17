package com.jetbrains.handson.mpp.mobile.http.Models

import kotlinx.serialization.Serializable

@Serializable
class BaseResult<T> : BaseResult_common() {
    /**
     * Null when the payload omits Result; callers must check before use.
     */
    var Result: T? = null
}
