/*
 * Serializable open base class pairing two string values, both empty by default.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.Serializable

@Serializable
open class ValueObject() {
    var value0 = ""
    var value1 = ""
}
