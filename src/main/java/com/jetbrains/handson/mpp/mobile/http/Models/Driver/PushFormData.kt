/*
 * Pairs a form id with its list of PushFormValues, empty by default.
 */
package com.jetbrains.handson.mpp.mobile.http.Models.Driver

data class PushFormData(
    var id: Int,
    var values: List<PushFormValues> = listOf()
)
