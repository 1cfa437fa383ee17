/*
 * Installs Ktor's HttpTimeout on any client config this is applied to: 30 seconds per request, 5
 * seconds each for connect and socket.
 */
package com.jetbrains.handson.mpp.mobile.http

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.HttpTimeout

object LoginClientConfig : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        config.apply {
            install(HttpTimeout) {
                requestTimeoutMillis = 5000 * 6
                connectTimeoutMillis = 5000
                socketTimeoutMillis = 5000
            }
        }
    }
}
