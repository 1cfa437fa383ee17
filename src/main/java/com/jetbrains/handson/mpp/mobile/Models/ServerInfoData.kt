/*
 * Holds one server's settings as a kotlinx-serializable record, where every field has a default,
 * so any key may be missing when decoding.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.Serializable

/**
 * With no SerialName annotations, the serialized keys are the property names exactly as written,
 * such as server_id and ServerURI.
 */
@Serializable
data class ServerInfoData (
  var server_id: Int = -1,
  var app_id: Int = -1,
  var server_name: String = "",
  var user_prefix: String = "",
  var device_offset: Int = 0,
  var latest_changelog: String = "",
  var latest_url: String = "",
  var web_server_url: String= "",
  var ServerURI: String="",
  var server_active: Boolean = true
)
