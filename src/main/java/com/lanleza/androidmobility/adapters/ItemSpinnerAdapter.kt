/*
 * Spinner adapter over a string list that keeps the standard ArrayAdapter row views and only
 * restyles them. The closed spinner view is made bold when setBold is true, and drop-down rows are
 * centred.
 */
package com.lanleza.androidmobility.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class ItemSpinnerAdapter(ctx: Context, resourceID: Int, data: List<String>, var setBold: Boolean) : ArrayAdapter<String>(ctx, resourceID, data) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)

        // setBold is a var, so a change affects only the rows drawn after it. The cast assumes the
        // root of the resourceID layout is a TextView.
        if(setBold) {
            (view as TextView).setTypeface(null, Typeface.BOLD)
        }

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)

        (view as TextView).gravity = Gravity.CENTER

        return view
    }
}
