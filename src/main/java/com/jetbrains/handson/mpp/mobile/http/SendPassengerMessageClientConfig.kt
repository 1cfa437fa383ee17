package com.jetbrains.handson.mpp.mobile.http

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.HttpTimeout

/**
 * Client setup that installs HttpTimeout using the limits in SendPassengerMessageTimeouts.
 */
val SendPassengerMessageClientConfig: HttpClientConfig<*>.() -> Unit
    get() = {          install(HttpTimeout.Feature, SendPassengerMessageTimeouts)
    }
