/*
 * Limits for sending a passenger message: 30 seconds for the whole request, and 5 seconds each to
 * connect and between socket data.
 */
package com.jetbrains.handson.mpp.mobile.http

import io.ktor.client.features.HttpTimeout

val SendPassengerMessageTimeouts: HttpTimeout.HttpTimeoutCapabilityConfiguration.() -> Unit
    get() = {
        requestTimeoutMillis = 30000L
        connectTimeoutMillis = 5000L
        socketTimeoutMillis = 5000L
    }
