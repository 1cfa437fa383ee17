/*
 * Shows the driver's message list in a RecyclerView and sends new messages. onCreateView inflates
 * the binding, wires the back controls, fills the trip spinner and requests the predefined texts;
 * onViewCreated then loads the newest messages through refreshView. Server replies are moved to
 * the UI thread with runOnUiThread before they touch views. The binding lives from onCreateView to
 * onDestroyView, while the adapter outlives it and is replaced on every load made without a time.
 */
package com.lanleza.androidmobility.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jetbrains.handson.mpp.mobile.getTripAssociated
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.MessageType
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.PredefinedMessageType
import com.jetbrains.handson.mpp.mobile.http.DispatcherAPI
import com.jetbrains.handson.mpp.mobile.http.DriverAPI
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.adapters.MessageItemAdapter
import com.lanleza.androidmobility.databinding.MessagesActivityBinding

/**
 * The driver's messages with the base and passengers, and a message to the base, typed or
 * predefined, about one of yesterday's or today's trips.
 */
class MessageListFragment : Fragment() {

    /**
     * Set to null in onDestroyView, so late replies reach it only through safe calls and do
     * nothing once the view is gone.
     */
    private var binding: MessagesActivityBinding? = null
    private var adapter: MessageItemAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MainActivity.adjustFontSize(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val bind = MessagesActivityBinding.inflate(inflater, container, false)
        binding = bind
        bind.rvMessageList.layoutManager = LinearLayoutManager(context)
        // The cast throws a ClassCastException unless the host activity is a MainActivity.
        val back = View.OnClickListener { (activity as MainActivity).hideFragment(this) }
        bind.imgbuttonBack.setOnClickListener(back)
        bind.textBack.setOnClickListener(back)

        val trips = getTripAssociated()
        // The spinner shows the map's keys; send looks the selected key up again to get the trip
        // ID.
        bind.spinnerTripAssociated.adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, trips.keys.toList())
        // Preselects the "None" entry.
        bind.spinnerTripAssociated.setSelection(trips.keys.indexOf("None"))
        // The leading empty string makes the first choice blank, and a null reply leaves only that
        // entry. An untouched form therefore yields a blank text, which send ignores.
        DispatcherAPI().getPredefinedMessages(PredefinedMessageType.DEFAULT) { result ->
            val texts = listOf("") + (result?.result?.map { it.msg } ?: emptyList())
            activity?.runOnUiThread {
                bind.spinnerSelectText.adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, texts)
            }
        }
        bind.btnSend.setOnClickListener { send(bind, trips) }
        return bind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refreshView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun send(bind: MessagesActivityBinding, trips: Map<String, Int>) {
        // Typed text wins; if the field is blank, for example "  ", the selected predefined text
        // is sent instead.
        val text = bind.editTextMessage.text.toString().ifBlank { bind.spinnerSelectText.selectedItem?.toString() ?: "" }
        if (text.isBlank()) return
        // A selection missing from the map, or no selection at all, sends the trip ID -1.
        val tripID = trips[bind.spinnerTripAssociated.selectedItem] ?: -1
        val location = MainActivity.lastLocation
        // Stays disabled until the reply arrives, so one tap sends one message; it is enabled
        // again on either outcome.
        bind.btnSend.isEnabled = false
        DriverAPI().sendMessage(text, MessageType.NORMAL, location?.latitude?.toFloat(), location?.longitude?.toFloat(), tripID) { result ->
            activity?.runOnUiThread {
                bind.btnSend.isEnabled = true
                // Code 10 is the success code; on success the field is cleared and the newest
                // messages are reloaded.
                if (result != null && result.code == 10) {
                    bind.editTextMessage.setText("")
                    refreshView()
                } else {
                    Toast.makeText(activity, "The message was not sent.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun refreshView() {
        getAllMessages(null, null, null, null, activity)
    }

    /**
     * With no time, the newest messages replace the list; with the time of the oldest shown, up to
     * count older ones go on top.
     */
    fun getAllMessages(showMore: Button?, loading: ProgressBar?, beforeTime: Long?, count: Int?, activity: Activity?) {
        // A null beforeTime and count ask for the newest messages, as refreshView does.
        DriverAPI().getMessages(beforeTime, count) { result ->
            activity?.runOnUiThread {
                // These are reset before the result is checked, so a failed page load still brings
                // back the show-more button.
                loading?.visibility = View.GONE
                showMore?.visibility = View.VISIBLE
                // A null reply or a missing result leaves the shown list as it is.
                val response = result?.result ?: return@runOnUiThread
                val messages = ArrayList(response.Messages)
                val hasMore = response.HasMoreMessages ?: false
                // A fresh load replaces the adapter and scrolls to the last row, for example
                // position 19 for 20 messages.
                if (beforeTime == null || adapter == null) {
                    adapter = MessageItemAdapter(messages, hasMore, this)
                    binding?.rvMessageList?.adapter = adapter
                    binding?.rvMessageList?.scrollToPosition(messages.size - 1)
                } else {
                    // Only reached when adapter is non-null, because the condition above takes the
                    // other branch otherwise.
                    adapter!!.addMessages(messages, hasMore)
                }
            }
        }
    }

    companion object {
        /**
         * Created on first use; the same fragment object is returned for the rest of the process.
         */
        val instance: MessageListFragment by lazy { MessageListFragment() }
    }
}
