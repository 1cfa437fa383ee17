/*
 * Enumerates predefined message types, each paired with a fixed integer code.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

enum class PredefinedMessageType(val code: Int) {

    DEFAULT(0),
    CANCEL_MESSAGE(1)
}
