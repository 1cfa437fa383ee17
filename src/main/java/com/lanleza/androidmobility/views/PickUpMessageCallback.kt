package com.lanleza.androidmobility.views

import android.util.Log

import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult

/**
 * Answer to the wrong-pick-up message sent to the base; it is only logged.
 */
object PickUpMessageCallback : (BaseResult<Boolean>?) -> Unit {
    override fun invoke(result: BaseResult<Boolean>?) {
        Log.d("TripInfoView", "PickUpMessage sent: code=${result?.code} status=${result?.status}")
    }
}
