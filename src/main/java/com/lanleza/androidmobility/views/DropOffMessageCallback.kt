package com.lanleza.androidmobility.views

import android.util.Log

import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult

/**
 * Answer to the wrong-drop-off message sent to the base; it is only logged.
 */
object DropOffMessageCallback : (BaseResult<Boolean>?) -> Unit {
    override fun invoke(result: BaseResult<Boolean>?) {
        Log.d("TripInfoView", "DropOffMessage sent: code=${result?.code} status=${result?.status}")
    }
}
