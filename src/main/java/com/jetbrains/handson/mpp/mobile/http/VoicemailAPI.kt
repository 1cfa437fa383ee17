/*
 * Uploads a voicemail, given as a string with its coordinates and duration, to the server's save
 * endpoint and passes the decoded answer to a callback. Each instance picks its base URL once, at
 * construction. saveVoicemail reads the login token, builds its own JSON client, posts from a
 * coroutine, closes the client and only then calls back with a success, an empty result or null.
 */
package com.jetbrains.handson.mpp.mobile.http

import com.jetbrains.handson.mpp.mobile.applicationDispatcher
import com.jetbrains.handson.mpp.mobile.baseAPIURL
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.loggedInInfo
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult

import io.ktor.client.HttpClient
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class VoicemailAPI {

    private var baseURL = lanleZaServerInfo.api_url + "/IQ_Voicemail"
    init {
        // A non-empty baseAPIURL wins over the server info, so "/api" gives "/api/IQ_Voicemail";
        // otherwise the value stays the one the field initializer set.
        baseURL = if (baseAPIURL.isNotEmpty()) {
            baseAPIURL + "/IQ_Voicemail"
        } else {
            lanleZaServerInfo.api_url + "/IQ_Voicemail"
        }
    }

    @Serializable
    data class SaveVoicemailRequest(
        var content: String? = "",
        var carNo: String? = "",
        var geoX: Float? = 0.0f,
        var geoY:Float? = 0.0f,
        var duration: Long? = 0L
        )

    @Serializable
    data class SaveVoicemailResponse(var FileName: String? = "", var URLPath: String? = "")

    fun saveVoicemail(
        geoX: Float,
        geoY: Float,
        duration: Long,
        data: String,
        callback: (BaseResult<SaveVoicemailResponse>?) -> Unit
    ) {
                /**
                 * This is read before the coroutine starts, so with no token the `!!` throws on
                 * the caller's thread and no request is sent.
                 */
                val token = loggedInInfo.token!!

                /**
                 * Each call gets a fresh client, which the finally block closes whether the post
                 * succeeds or fails.
                 */
                val client = HttpClient {
                    install(JsonFeature) {
                        serializer = KotlinxSerializer()
                    }
                }
                val url = "$baseURL/Save"
                GlobalScope.launch(applicationDispatcher) {
                  val answer = try {
                    // The response body is read as text and decoded here
                    val result = client.post<String>(url) {
                        header("Authorization", "Bearer $token")
                        contentType(ContentType.Application.Json)
                        // carNo is not set here, so it goes out as its default empty string.
                        body = SaveVoicemailRequest(
                            content = data,
                            duration = duration,
                            geoX = geoX,
                            geoY = geoY
                        )
                    }

                    BaseResult.Success(Json.decodeFromString(SaveVoicemailResponse.serializer(), result))
                  } catch (e: Exception) {
                    // As in the other http/ files: an empty result when the server can't be
                    // reached, null for any other failure, such as an answer that does not decode.
                    println("[EXCEPTION] [VoicemailAPI] : ${e.message}")
                    if (e.message?.startsWith("Failed to connect") == true) BaseResult() else null
                  } finally {
                    client.close()
                  }
                  // The callback runs on applicationDispatcher after the client is closed, not on
                  // the caller's thread.
                  callback(answer)
                }
            }
        }
