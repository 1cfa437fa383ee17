package com.jetbrains.handson.mpp.mobile.http.DataModels.Dispatcher

import java.util.HashMap

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Settings stays null when absent.
 */
@Serializable
data class ServerSettingsResponse(@SerialName("Settings") var settings: HashMap<String, String>? = null)
