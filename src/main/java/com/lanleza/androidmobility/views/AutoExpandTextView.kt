package com.lanleza.androidmobility.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/**
 * TextView for names and addresses: the text shrinks (down to 10sp) to fit its space instead of
 * being cut. Callers use it as a plain TextView and set their own click listeners.
 */
class AutoExpandTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(context, attrs, defStyle) {

    init {
        val minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt()
        val maxSize = textSize.toInt()
        // Auto-size needs a range; with a text size at or below the minimum the size stays as set.
        if (maxSize > minSize) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_PX)
        }
    }
}
