/*
 * Serializable wrapper holding result and error texts plus a list of Server entries.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa

import kotlinx.serialization.Serializable

@Serializable
data class Servers(var result: String = "", var servers: ArrayList<Server> = arrayListOf(), var error : String = "")
