/*
 * Binds trip models to the task list rows and also serves as the listener for each row's
 * TripInfoView. onBindViewHolder gives each row's view this adapter and the row's position. The
 * view can then call back into itemClicked to make its trip the single selected, active trip, or
 * into notifyUpdateItemChanged to redraw a row and optionally re-sort. Selection flags and sort
 * order are changed in place on the list passed in.
 */
package com.lanleza.androidmobility.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.fragments.TaskListFragment
import com.lanleza.androidmobility.views.TripInfoViewListener
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.setActiveTrip

class TripItemAdapterView(private val items: ArrayList<TripModel>, private val fragment: TaskListFragment)
    : RecyclerView.Adapter<TripItemViewHolder>(), TripInfoViewListener {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripItemViewHolder {
        val view = LayoutInflater.from(fragment.context)
                .inflate(R.layout.tasks_list_item, parent, false)

        return TripItemViewHolder(view)

    }

    /**
     * A tap on the trip that is already selected is ignored. Otherwise the tapped row is marked
     * selected and active, and any earlier selection is cleared. For example, tapping row 3 while
     * row 1 is selected sets removePos to 1 and redraws rows 1 and 3.
     */
    override fun itemClicked(item: TripModel, pos: Int) {

        if(item.selected) return

        var removePos = -1

        for(i in items.indices){
            if(i == pos) {
                items[i].selected = true
                setActiveTrip(items[i])
                continue
            }

            if(items[i].selected) {
                items[i].selected = false
                removePos = i
            }
        }

        if(removePos > -1)
            notifyItemChanged(removePos)

        notifyItemChanged(pos)
    }

    fun getItem(position: Int): TripModel{
        return items[position]
    }

    fun updateItem(position: Int){
        notifyItemChanged(position)
    }

    /**
     * Redraws the row whose id matches the given trip and returns its index, or -1 if there is
     * none. trip must not be null. If two rows share an id, the last one wins.
     */
    fun updateItem(trip: TripModel?): Int{

        var position = -1

        for (i in 0 until items.size) {
            if (items[i].id == trip!!.id)
                position = i
        }

        if(position > -1)
            notifyItemChanged(position)

        return position
    }

    override fun notifyUpdateItemChanged(position: Int, resort: Boolean) {
        updateItem(position)

        if(resort){
            // Sorting can move every row, so the whole list is redrawn instead of a single item.
            items.sortBy { it.sortTime }
            notifyDataSetChanged()
        }
    }

    override fun onMapHide() {
        return
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TripItemViewHolder, position: Int) {
        holder.info.loadTripModel(items[position], this, position)
    }

}

/**
 * Attaches a click handler that reads the holder's adapter position and view type at tap time, and
 * returns the holder so calls can be chained.
 */
inline fun <T : RecyclerView.ViewHolder> T.listen(crossinline event: (position: Int, type: Int) -> Unit): T {
    itemView.setOnClickListener {
        event(adapterPosition, itemViewType)
    }
    return this
}
