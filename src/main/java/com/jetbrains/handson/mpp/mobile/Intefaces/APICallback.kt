/*
 * Generic callback that reports either a typed result or an error string.
 */
package com.jetbrains.handson.mpp.mobile.Intefaces

interface APICallback<T> {
    fun OnSuccess(obj:T)
    fun OnFailure(error:String)
}
