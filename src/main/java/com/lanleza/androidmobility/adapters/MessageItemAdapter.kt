/*
 * Shows a RecyclerView list of DMessage items of three kinds: radio-system messages, voicemails
 * and passenger texts. Each row's sender label, bubble type and alignment come from messageSource
 * and IsIncoming. One shared MediaPlayer plays a voicemail at a time, and the adapter keeps the
 * last holder whose play button was pressed and the Timer driving its progress SeekBar, so
 * pressing another row first resets the earlier row. Older messages are fetched through the
 * fragment's getAllMessages from the show-more button, and addMessages puts each returned batch in
 * front of the current items.
 */
package com.lanleza.androidmobility.adapters

import android.media.MediaPlayer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.Sounds.VoiceMailManager
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.dialogs.DialogDriverMessage
import com.lanleza.androidmobility.fragments.MessageListFragment
import com.jetbrains.handson.mpp.mobile.getLanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.unixToDateString
import com.jetbrains.handson.mpp.mobile.http.DataModels.Driver.DMessage

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * items is mutated in place by removeItem and addMessages, so the list object the caller passed in
 * is the one that changes.
 */
class MessageItemAdapter(
    val items: ArrayList<DMessage>,private var hasMoreMessages:Boolean,
    internal val fragment: MessageListFragment
) : RecyclerView.Adapter<MessageItemAdapter.MessageItemViewHolder>() {
    /**
     * Replaced by a fresh player each time a clip starts, after the old one is released; the seek
     * listener and the progress task read this field, so they act on the newest player.
     */
    internal var mPlayer: MediaPlayer? = MediaPlayer()
    /**
     * Holder whose play button was pressed last, used to reset that row when a different row's
     * button is pressed.
     */
    private var lastPlayableItem: MessageItemAdapter.MessageItemViewHolder? = null
    /**
     * Set only once a player is prepared, and cancelled at the start of every play-button click.
     */
    private var progressTimer: Timer? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val v = LayoutInflater.from(fragment.context).inflate(R.layout.message_content, parent, false)
        return MessageItemViewHolder(
            v
        )
    }
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MessageItemViewHolder, position: Int) {
        val message = items[position]

        //region Setting field values
        holder.textShowMore.visibility=if(position==0 && (hasMoreMessages)) View.VISIBLE else View.GONE
        // Stays disabled until the player is prepared, which enables it, so the bar cannot seek
        // before playback starts.
        holder.loadingBar.isEnabled = false     // For voice message bubble
        // The label is built from source and direction, then the time is appended: an incoming
        // text with clientName X gives "Passenger (X)  " plus "HH:mm". Sources other than 0, 1 and
        // 2 leave the label empty, so only the time shows.
        var sender = ""
        when (message.messageSource) {
            0 -> { // Radio system message
                // Any non-zero IsIncoming counts as incoming here, giving "You -> Base  ", while
                // the direction code below tests for exactly 1.
                if (message.IsIncoming != 0) {
                    sender += "You -> "
                }
                sender += "Base  "
            }
            1 -> { // Voicemail
                if (message.IsIncoming != 0) {
                    sender += "You  "
                } else {
                    sender += "Base  "
                }
            }
            2 -> { // Text
                if (message.IsIncoming != 0) {
                    sender += "Passenger (${message.clientName})  "
                } else {
                    sender += "You -> Passenger (${message.clientName})"
                }
            }
        }

        // tripDate is passed as is while GPSTime below is multiplied by 1000, so the two fields
        // are read in different units.
        holder.sender.text = sender + unixToDateString(message.tripDate, "HH:mm", true)
        if (message.messageSource == 1) {
            holder.isVoiceMail = true
            holder.url = message.URL
            // duration is printed as seconds after a fixed "0:" prefix, so 7 becomes "0:07".
            holder.mpDuration.text = String.format("0:%02d", message.duration)
            holder.layoutVoiceMessageBubble.visibility = View.VISIBLE
            holder.layoutMessageBubble.visibility = View.GONE
        } else {
            holder.textMessage.text = message.message
            // Reset on every bind because holders are recycled; only incoming passenger texts get
            // the reply link.
            holder.textReply.visibility = View.GONE
            if (message.messageSource == 2 && message.IsIncoming == 1) {
                holder.textReply.visibility = View.VISIBLE
            }
            holder.layoutMessageBubble.visibility = View.VISIBLE
            holder.layoutVoiceMessageBubble.visibility = View.GONE
        }

        //endregion

        //region Setting direction

        val direction: Int =
            if (message.IsIncoming == 1 && message.messageSource != 2) { // Incoming message not from a passenger: show at the end
                Gravity.END
            } else if (message.IsIncoming == 0 && message.messageSource== 2) {   // Outgoing message to a passenger: show at the end
                Gravity.END
            } else    // Everything else: show at the start
                Gravity.START

        // The same gravity goes to the header, voice bubble and text bubble; layoutParams is
        // reassigned so the view lays out again, and the cast requires each parent to be a
        // LinearLayout.
        var params = holder.textHeader.layoutParams as LinearLayout.LayoutParams
        params.gravity = direction
        holder.textHeader.layoutParams = params

        params = holder.layoutVoiceMessageBubble.layoutParams as LinearLayout.LayoutParams
        params.gravity = direction
        holder.layoutVoiceMessageBubble.layoutParams = params

        params = holder.layoutMessageBubble.layoutParams as LinearLayout.LayoutParams
        params.gravity = direction
        holder.layoutMessageBubble.layoutParams = params

        // A month-first app format "MM/dd" gives "MMM dd"; any other value gives day-first "dd
        // MMM".
        val dateFormat = if (MainActivity.DATE_FORMAT == "MM/dd") "MMM dd" else "dd MMM"
        // GPSTime is in seconds and is scaled to milliseconds; the !! throws if it is null.
        holder.msgDate.text = unixToDateString(message.GPSTime!! * 1000, "$dateFormat, HH:mm", true)

        //endregion
        setListeners(holder, message, position)
    }

    /**
     * notifyDataSetChanged rebinds every row, which also refreshes the position captured by each
     * row's listeners.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyDataSetChanged()
    }
    fun getItem(position: Int):DMessage{
        return items.get(position)
    }

    /**
     * The batch is inserted at indexes 0, 1, 2…, keeping its own order ahead of the current items:
     * batch [a, b] on [c] gives [a, b, c]. The show-more button follows the new first row because
     * its visibility depends on position 0.
     */
    fun addMessages(messages: ArrayList<DMessage>, hasMoreMessages: Boolean) {
        var i=0
        for(message in messages){
            items.add(i,message)
            i++
        }
        this.hasMoreMessages=hasMoreMessages
        notifyDataSetChanged()
    }


    /**
     * Called on every bind, so these listeners replace the ones set for the holder's previous
     * item, and position is the one captured at bind time.
     */
    private fun setListeners(holder: MessageItemViewHolder, curItem: DMessage, position: Int) {
        holder.playButton.setOnClickListener { view ->
            if (lastPlayableItem != holder && lastPlayableItem != null) {
                lastPlayableItem?.playButton?.setImageResource(R.drawable.ic_play_circle_filled_black_32dp)
                lastPlayableItem?.loadingBar?.progress = 0
                lastPlayableItem?.isPlaying = false
                notifyItemChanged(lastPlayableItem?.bindingAdapterPosition!!)
            }
            lastPlayableItem = holder


            //region Actually playing voice mail
            holder.isPlaying = !holder.isPlaying
            // Each click creates its own Timer; the progress task started on this click is
            // cancelled by this player's completion listener, or by the next click, which pauses
            // it or plays another clip.
            progressTimer?.cancel()
            val timer = Timer()
            if (holder.isPlaying) {
                holder.playButton.setImageResource(R.drawable.ic_pause_circle_filled_black_32dp)
                try {
                    // The file name is the third segment of URL split on "/": "/vm/a.wav" gives
                    // "", "vm", "a.wav", so "a.wav". A shorter URL throws and lands in the catch
                    // below.
                    val file = VoiceMailManager.constructPath(
                        fragment.activity,
                        false,
                        curItem.URL?.split("/")?.get(2)
                    )
                    // Stops any clip still playing and releases its player before a new player
                    // replaces mPlayer.
                    if (mPlayer != null) {
                        if (mPlayer!!.isPlaying)
                            mPlayer?.stop()
                        mPlayer?.release()
                    }
                    val setting =
                        DB_Setting.getSetting("VOLUME", "50")
                    // The stored value runs 0-100, MediaPlayer's 0-1: the default "50" gives 0.5.
                    val volume = setting?.settingValue?.let { it.toFloat() / 100 }
                    mPlayer = MediaPlayer()
                    // The !! throws when no setting is returned; that too ends in the catch.
                    mPlayer?.setVolume(volume!!, volume)



                    // Cancels this click's timer and puts the row back to its idle state when the
                    // clip ends.
                    mPlayer?.setOnCompletionListener {
                        timer.cancel()
                        holder.playButton.setImageResource(R.drawable.ic_play_circle_filled_black_32dp)
                        holder.loadingBar.progress = 0
                        holder.loadingBar.isEnabled = false
                        holder.mpCurrent.text ="0:00"
                        holder.isPlaying = false
                    }
                    // A local copy is preferred; otherwise the server's web URL prefix is joined
                    // to the message's URL path.
                    if (file.exists()) { // if file was downloaded earlier
                        mPlayer?.setDataSource(file.absolutePath)
                    } else {
                        val url = getLanleZaServerInfo().web_server_url + curItem.URL
                        mPlayer?.setDataSource(url)
                    }
                    mPlayer?.prepareAsync()
                    mPlayer?.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                        holder.loadingBar.isEnabled = true
                        mPlayer?.start()
                        // Stored so the next click's progressTimer?.cancel() stops this task.
                        progressTimer = timer

                        // Ticks every 500 ms starting at once; Timer runs on its own thread, so
                        // the view updates are posted to the UI thread.
                        timer.scheduleAtFixedRate(object : TimerTask() {
                            override fun run() {
                                fragment.activity?.runOnUiThread(object : Runnable {
                                    override fun run() {

                                        val player = this@MessageItemAdapter.mPlayer
                                        // duration > 0 avoids dividing by zero. At 12,500 ms of
                                        // 50,000 ms, progress is 25 and the label reads "0:12".
                                        if (player != null && player.isPlaying && holder.isPlaying) {
                                            val duration = player.duration
                                            if (duration > 0) {
                                                val currentPos = player.currentPosition
                                                val currentPosInSeconds = currentPos / 1000
                                                val progress = player.currentPosition * 100 / duration
                                                holder.loadingBar.progress = progress

                                                holder.mpCurrent.text =  String.format("0:%02d", currentPosInSeconds)
                                            }
                                        }

                                    }
                                })
                            }
                        }, 0, 500)
                    })
                } catch (e: Exception) {
                    // Failures from the path, volume or data source are only logged.
                    Log.d("MessageItemAdapter", e.toString())
                }
            } else {
                // The running progress task was already cancelled above through progressTimer;
                // stop means a later play starts the clip from the beginning in a new player.
                if (mPlayer != null) {
                    if (mPlayer!!.isPlaying) {
                        mPlayer!!.stop()
                        timer.cancel()
                    }
                }
                holder.loadingBar.isEnabled = false
                holder.playButton.setImageResource(R.drawable.ic_play_circle_filled_black_32dp)
            }
            //endregion
        }

        holder.loadingBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val player = this@MessageItemAdapter.mPlayer
                if (fromUser && player != null) {
                    val duration = player.duration
                    // Maps 0–100 to milliseconds: 40 on a 50,000 ms clip seeks to 20,000. The
                    // fromUser check keeps the timer's own progress updates from seeking.
                    val seekPos = progress * duration / 100
                    player.seekTo(seekPos)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        holder.textShowMore.setOnClickListener { view->
            holder.textShowMore.visibility=View.GONE
            holder.progBarLoading.visibility=View.VISIBLE
            // The button is shown only on row 0, so this passes that row's GPSTime; the fragment
            // receives the button and spinner so it can restore them when loading ends.
            fragment.getAllMessages(holder.textShowMore,holder.progBarLoading,items[position].GPSTime, 5,fragment.activity)
        }

        holder.textReply.setOnClickListener { view ->
            DialogDriverMessage(fragment.activity!!, curItem.tripID, curItem.clientID, "", object : DialogDriverMessage.IOnActionResult {
                override fun OnComplete() {
                    // Refresh the list once the message has been sent
                    fragment.getAllMessages(null,null,null,null, fragment.activity)
                }

                override fun OnCancel() {

                }
            }).show()

        }
    }


    /**
     * Looks up each child view once per holder; url, isPlaying and isVoiceMail carry per-row
     * state. isPlaying is flipped by play clicks and cleared by clip completion or by another
     * row's click.
     */
    class MessageItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textShowMore: Button = view.findViewById(R.id.button_showmore)
        val progBarLoading: ProgressBar = view.findViewById(R.id.pb_loading)
        val textHeader: LinearLayout = view.findViewById(R.id.text_header)
        val sender: TextView = view.findViewById(R.id.text_messageSender)
        val msgDate: TextView = view.findViewById(R.id.text_messageDate)
        val textMessage: TextView = view.findViewById(R.id.text_messageBody)
        val textReply: TextView = view.findViewById(R.id.text_reply)
        val layoutVoiceMessageBubble: LinearLayout =
            view.findViewById(R.id.layout_voiceMessageBubble)
        val layoutMessageBubble: LinearLayout =
            view.findViewById(R.id.layout_messageBubble)
        val playButton: ImageView = view.findViewById(R.id.voice_playButton)
        val loadingBar: SeekBar = view.findViewById(R.id.voice_loadingBar)
        val mpCurrent: TextView = view.findViewById(R.id.mp_current)
        val mpDuration: TextView = view.findViewById(R.id.mp_duration)
        var url: String? = ""
        var isPlaying: Boolean = false
        var isVoiceMail: Boolean =
            false

    }
}
