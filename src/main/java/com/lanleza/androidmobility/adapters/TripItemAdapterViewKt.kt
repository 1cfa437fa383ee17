@file:JvmName("TripItemAdapterViewKt")

package com.lanleza.androidmobility.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * adapterPosition is read at click time, so it can be NO_POSITION.
 */
inline fun <T : RecyclerView.ViewHolder> T.listen(crossinline event: (position: Int, type: Int) -> Unit): T {
    itemView.setOnClickListener {
        event(adapterPosition, itemViewType)
    }
    return this
}
