/*
 * Holds each trip row's TripInfoView, found by id, so binding can load a trip into it.
 */
package com.lanleza.androidmobility.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.views.TripInfoView

class TripItemViewHolder(view: View) : RecyclerView.ViewHolder(view){
    val info: TripInfoView = view.findViewById(R.id.info)
}
