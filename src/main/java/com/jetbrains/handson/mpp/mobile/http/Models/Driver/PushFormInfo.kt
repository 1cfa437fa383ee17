/*
 * Groups PushFormData under form type, driver, start flag and car number.
 */
package com.jetbrains.handson.mpp.mobile.http.Models.Driver

data class PushFormInfo(
    var FormType: Int?,
    var DriverID: Int?,
    var IsStart: Boolean?,
    var CarNo: String,
    var values: List<PushFormData> = listOf()
)
