/*
 * Serializable holder pairing one id with a list of ValueObject entries, filled through chainable
 * set calls.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.Serializable

@Serializable
class ValueObjectPost(){
  var id : Int = -1
  var values : ArrayList<ValueObject> = arrayListOf()

  /**
   * Each call overwrites id but appends to values, so repeated calls accumulate entries.
   */
  fun set(id:Int,values: ValueObject):ValueObjectPost{
    this.id = id
    this.values.add(values)
    return this
  }

}
