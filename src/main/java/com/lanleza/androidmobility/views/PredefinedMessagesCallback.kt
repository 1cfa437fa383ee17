package com.lanleza.androidmobility.views

import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.androidmobility.adapters.CancellationReasonsAdapter
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.PredefinedMessage
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import kotlin.jvm.internal.Ref

/**
 * Fills the cancellation dialog's list with the predefined reasons once they arrive (off the UI
 * thread, so the list is set through post). Picking one makes it the reason and puts its text in
 * the reason field. A failed request leaves the list empty.
 */
class PredefinedMessagesCallback(
    private val predefinedMessages: Ref.ObjectRef<Any>,
    private val cancellationReasons: RecyclerView,
    private val cancelReason: Ref.ObjectRef<String>,
    private val enterReason: EditText) : (BaseResult<List<PredefinedMessage>>?) -> Unit {

    override fun invoke(result: BaseResult<List<PredefinedMessage>>?) {
        val messages = result?.result
        if (result == null || result.code != 10 || messages == null) return

        predefinedMessages.element = messages
        cancellationReasons.post {
            cancellationReasons.adapter = CancellationReasonsAdapter(messages) { message ->
                cancelReason.element = message.msg
                enterReason.setText(message.msg)
            }
        }
    }
}
