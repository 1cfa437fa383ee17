/*
 * Holds server and app settings as one mutable data class for kotlinx.serialization, and each
 * property name is used as its serialized key as written, so renaming a property changes the key
 * it reads and writes.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes to that default, while the
 * last six are nullable, so an explicit null is kept instead.
 */
@Serializable
data class ServerInfo(var server_name: String="",
                      var server_ip: String= "",
                      var server_port:Int=1883,
                      var user_prefix: String="",
                      var web_server_url: String="",
                      var promo_text: String="",
                      var latest_changelog: String="",
                      var latest_url: String="",
                      var latest_ver: Double =0.0,
                      var api_url: String="http://203.0.113.10:8888/api",
                      var switch_to_app_cust_dist: Int=0,
                      var customer_img: String="",
                      var customer_img_size: Int=0,
                      var serverType: Int?=2,
                      var allowTripHistory:Int? =0,
                      var interval_time:Int?=30,
                      var log_distance:Int?=300,
                      var transit_apis:String?="",
                      var TMCType:Int?=0)
