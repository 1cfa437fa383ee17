/*
 * Queries the LanleZa controller for the server directory, before any driver is logged in, so no
 * request is authorized.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.applicationDispatcher
import com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa.ServerInfo
import com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa.Servers
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The server directory: the company servers, and the server a login's prefix names.
 */
class SmartaxiAPI {
    private val baseURL = controllerURL("LanleZa")

    /**
     * Looks up the server of a "PREFIX.user" login.
     */
    fun login(user: String, pass: String, callback: (BaseResult<ServerInfo>?) -> Unit) {
        // The prefix is the text before the first dot, so "ACME.john" gives "ACME"; a user with no
        // dot sends an empty prefix.
        val prefix = if (user.contains('.')) user.substringBefore('.') else ""
        GlobalScope.launch(applicationDispatcher) {
            val client = HttpClient(LoginClientConfig)
            loginRequest(client, "$baseURL/ServerInfo?prefix=${prefix.encodeURLParameter()}", callback)
            client.close()
        }
    }

    fun getServers(callback: (Servers?) -> Unit) =
        apiCall("SmartaxiAPI", Servers.serializer(), { null }, callback) { get<String>("$baseURL/Servers") }
}
