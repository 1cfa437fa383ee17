/*
 * Holds four mutable fields that default to -1 or to empty strings.
 */
package com.jetbrains.handson.mpp.mobile.Models

class DriverModel(var id:Int = -1, var carNo: Int = -1, var driverName:String = "", var companyName:String = "")
