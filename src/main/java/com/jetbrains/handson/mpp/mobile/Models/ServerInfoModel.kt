/*
 * Serializable wrapper holding one ServerInfoData, defaulted so it can be built without arguments.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.Serializable

@Serializable
data class ServerInfoModel(var ServerInfo : ServerInfoData = ServerInfoData())
