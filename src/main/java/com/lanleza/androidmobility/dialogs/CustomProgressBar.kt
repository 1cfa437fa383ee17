/*
 * Builds and shows a full-screen waiting dialog from the progress_bar layout, fills in the
 * optional title and description, dims the backdrop with translucent black and tints the spinner
 * with the primary colour. show() stores the new dialog in the lateinit field before returning it,
 * so callers can dismiss it later; reading that field before any show() call throws.
 * setColorFilter picks the BlendMode API on Android 10 and later and the PorterDuff form on older
 * versions.
 */
package com.lanleza.androidmobility.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.lanleza.androidmobility.R

class CustomProgressBar {

    lateinit var dialog: Dialog

    fun show(context: Context, title: String?, description: String?): Dialog {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.progress_bar, null)

        // A null title or description leaves whatever text the layout already defines.
        if(title != null) {
            view.findViewById<TextView>(R.id.pb_title).text = title
        }

        if(description != null) {
            view.findViewById<TextView>(R.id.pb_description).text = description
        }

        view.findViewById<ConstraintLayout>(R.id.pb_bg_view)
            .setBackgroundColor(Color.parseColor("#60000000"))

        setColorFilter(
            view.findViewById<ProgressBar>(R.id.pb_progressBar).indeterminateDrawable,
            ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null)
        )

        dialog = Dialog(context, R.style.CustomProgressBarTheme)
        dialog.setContentView(view)
        dialog.show()

        return dialog
    }


    /**
     * Both branches use SRC_ATOP, so the colour replaces the drawable's own colour wherever the
     * drawable is opaque.
     */
    fun setColorFilter(drawable: Drawable, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
