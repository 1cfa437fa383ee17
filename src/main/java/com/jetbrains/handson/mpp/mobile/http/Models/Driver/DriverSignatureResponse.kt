/*
 * Holds a driver signature reply: a count, a path and string entries.
 */
package com.jetbrains.handson.mpp.mobile.http.Models.Driver

data class DriverSignatureResponse(
    var Total: Int = 0,
    var Path:String,
    var Data: List<String> = listOf()
)
