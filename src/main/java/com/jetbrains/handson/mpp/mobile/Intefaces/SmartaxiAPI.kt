/*
 * Declares an empty interface that has no members to implement.
 */
package com.jetbrains.handson.mpp.mobile.Intefaces

interface SmartaxiAPI {

}
