/*
 * Shows a dialog whose body renders the given HTML text, with a Close button that dismisses it.
 */
package com.lanleza.androidmobility.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.lanleza.androidmobility.R

class DialogTripChanges(context: Context, private val html_content: String) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_trip_changes)

        val body = findViewById<TextView>(R.id.tripChanges_body)
        // Compact mode separates block-level elements with single line breaks rather than blank
        // lines.
        body.text = HtmlCompat.fromHtml(html_content, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Many changes scroll within the body, so Close stays in reach.
        body.movementMethod = ScrollingMovementMethod()

        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }
}
