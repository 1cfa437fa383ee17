/*
 * Decodes a signature payload whose three string fields default to null when absent from the
 * input.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Trip

import kotlinx.serialization.Serializable

@Serializable
data class SignatureResponse(
    var id: String? = null,
    var subtype: String? = null,
    var bytes: String? = null
)
