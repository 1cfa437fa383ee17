/*
 * Holds one pair of strings, value0 and value1, both non-null.
 */
package com.jetbrains.handson.mpp.mobile.http.Models.Driver

data class PushFormValues(
    var value0: String,
    var value1: String
)
