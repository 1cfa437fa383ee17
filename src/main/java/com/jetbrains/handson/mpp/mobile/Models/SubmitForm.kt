/*
 * Holds a serializable form submission: type, driver, car number, start flag and values.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.Serializable

@Serializable
class SubmitForm() {
    var FormType: Int = -1
    var DriverID: Long = -1
    var IsStart: Boolean? = null
    var CarNo: String = ""
    var values =ArrayList<ValueObjectPost>()

}
