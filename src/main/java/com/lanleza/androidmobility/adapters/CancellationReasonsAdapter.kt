/*
 * Shows a list of predefined cancellation messages in a RecyclerView and reports the tapped
 * message to the callback given at construction. onCreateViewHolder inflates one row per message,
 * and onBindViewHolder fills that row from the item list by position.
 */
package com.lanleza.androidmobility.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.androidmobility.R
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.PredefinedMessage

class CancellationReasonsAdapter(private val items: List<PredefinedMessage>, private val callback: (PredefinedMessage) -> Unit)
    : RecyclerView.Adapter<CancellationReasonsAdapter.CancellationReasonsViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CancellationReasonsAdapter.CancellationReasonsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cancellation_reasons_item, parent, false)
        return CancellationReasonsAdapter.CancellationReasonsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CancellationReasonsAdapter.CancellationReasonsViewHolder, position: Int) {
        holder.reason.text = items[position].msg

        // The listener captures the position passed to this bind call, so a tap reports the item
        // that was at that index when the row was bound.
        holder.itemView.setOnClickListener {
            callback(items[position])
        }
    }


    fun getItem(position: Int): PredefinedMessage {
        return items[position]
    }


    class CancellationReasonsViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val reason: TextView = view.findViewById(R.id.cancellation_reason)
    }

}
