/*
 * Serializable record of file name, subtype, signed-in flag and encoded image, all with defaults.
 */
package com.jetbrains.handson.mpp.mobile.http

import kotlinx.serialization.Serializable

@Serializable
data class SaveSignature (var fileName: String? = null, var subType: String? = null, var signedIn: Boolean = false, var encodedImage: String? = null)
