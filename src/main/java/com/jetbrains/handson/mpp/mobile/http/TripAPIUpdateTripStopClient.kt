package com.jetbrains.handson.mpp.mobile.http

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.HttpTimeout

// Client configuration used for the trip stop update request
internal val tripStopClientConfig: HttpClientConfig<*>.() -> Unit = {

    install(HttpTimeout) {
        // The whole request may take 60 s; connect and socket inactivity fail after 10 s each.
        requestTimeoutMillis = 60000
        connectTimeoutMillis = 10000
        socketTimeoutMillis = 10000
    }

}
