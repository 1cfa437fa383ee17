package com.jetbrains.handson.mpp.mobile.Interfaces

/**
 * Declares no members, so implementing it adds no obligations.
 */
interface SmartaxiAPI {

}
