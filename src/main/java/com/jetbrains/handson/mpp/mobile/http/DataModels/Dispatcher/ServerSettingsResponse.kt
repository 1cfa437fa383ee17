package com.jetbrains.handson.mpp.mobile.http.DataModels.Dispatcher

import java.util.HashMap

import kotlinx.serialization.Serializable

/**
 * Settings stays null when absent; the map accepts null keys and values.
 */
@Serializable
data class ServerSettingsResponse(var Settings: HashMap<String?, String?>? = null)
