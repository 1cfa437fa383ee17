/*
 * Wraps a typed payload, serialized under the key "Result", beside the status and code set on the
 * base class.
 */
package com.jetbrains.handson.mpp.mobile.http.Models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class BaseResult<T> : BaseResultCommon() {
    @SerialName("Result") var result: T? = null

    companion object {
        /**
         * Builds a success result with status "OK", code 10 and the given value as its payload.
         */
        fun <T> Success(value: T) = BaseResult<T>().apply { status = "OK"; code = 10; result = value }
    }
}
