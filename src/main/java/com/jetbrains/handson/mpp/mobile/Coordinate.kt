/*
 * Holds a longitude and latitude pair with data-class value equality.
 */
package com.jetbrains.handson.mpp.mobile

data class Coordinate(val longitude: Double, val latitude: Double) {

}
