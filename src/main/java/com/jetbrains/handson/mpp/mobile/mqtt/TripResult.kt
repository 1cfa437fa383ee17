/*
 * Serializable trip outcome message, built with the tag "TripResult" passed to MqttPack.
 */
package com.jetbrains.handson.mpp.mobile.mqtt

import kotlinx.serialization.Serializable

@Serializable
class TripResult : MqttPack("TripResult") {
    /**
     * Until assigned, fields keep defaults of 0, false and empty lists.
     */
    var tripID: Long = 0
    var isWinner: Boolean = false
    var winnerIDs: List<Int> = emptyList()
    var winners: List<String> = emptyList()
    var quests: List<String> = emptyList()
}
