/*
 * Serializable ValueObject subclass that adds a fieldID, which stays -1 until assigned.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.Serializable

@Serializable
class ValueObjectWithID:ValueObject(){
    var fieldID : Int = -1
}
