/*
 * Holds one stop row's address text, address label and pick and drop buttons, looked up once per
 * inflated view, and passes map requests on to the TripInfoView given by the adapter.
 */
package com.lanleza.androidmobility.adapters

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.views.TripInfoView

/**
 * tripInfoView is the trip row that draws the map markers.
 */
class TripStopItemViewHolder constructor(view: View, private val tripInfoView: TripInfoView) : RecyclerView.ViewHolder(view){
    var txtStopAddress: TextView = view.findViewById(R.id.txt_stopAddress)
    var txtStopAddressLabel: TextView = view.findViewById(R.id.txt_stopAddressLabel)
    var btnPick: Button = view.findViewById(R.id.btn_pick)
    var btnDrop: Button = view.findViewById(R.id.btn_drop)

    /**
     * markType is passed on unchanged; the adapter sends the 1-based stop number.
     */
    fun showOnMap(markType: Int, latitude: Double, longitude: Double){
        tripInfoView.showMapMarker(markType, latitude, longitude)
    }
}
