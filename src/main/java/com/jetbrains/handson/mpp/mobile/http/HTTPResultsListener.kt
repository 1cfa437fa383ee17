/*
 * Callback taking a source number, two success flags and nullable response text.
 */
package com.jetbrains.handson.mpp.mobile.http

interface HTTPResultsListener {
    fun OnServicesResponse(source: Int, responseOK: Boolean, dataOK: Boolean, response: String?)
}
