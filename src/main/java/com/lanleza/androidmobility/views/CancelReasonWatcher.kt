package com.lanleza.androidmobility.views

import android.text.Editable
import android.text.TextWatcher
import kotlin.jvm.internal.Ref

/**
 * Keeps the cancellation reason holder equal to the text typed in the reason field.
 */
class CancelReasonWatcher(private val ref: Ref.ObjectRef<String>) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        ref.element = s?.toString() ?: ""
    }
}
