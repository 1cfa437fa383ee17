/*
 * Serializable record of one server; absent keys fall back to -1 or empty strings.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa

import kotlinx.serialization.Serializable

@Serializable
data class Server (var id: Int = -1, var build_code: String = "", var ServerName: String = "",var serverPrefix: String = "", var serverID: Int = -1)
