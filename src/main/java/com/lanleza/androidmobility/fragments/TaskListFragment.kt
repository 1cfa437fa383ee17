/*
 * Shows the trips from the trip API as a date spinner plus a RecyclerView of the trips on the
 * chosen date, and reports what changed between fetches. A pull-to-refresh runs fetchTrips, which
 * opens a retry dialog whose request callback calls TripAPI.getTrips. On a result it copies the
 * old globalTripList into prevTrips and removed, rebuilds the list through categorizeTrips, then
 * on the UI thread shows the change dialog and rebuilds the spinner. Choosing a spinner entry
 * calls onItemSelected, which loads that date's trips from availDates. The diff collections are
 * reset on every successful fetch, but prevCancelledTrips lasts across fetches so a CANCEL trip is
 * reported once.
 */
package com.lanleza.androidmobility.fragments

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.adapters.ItemSpinnerAdapter
import com.lanleza.androidmobility.adapters.TripItemAdapterView
import com.lanleza.androidmobility.adapters.TripItemViewHolder
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.lanleza.androidmobility.dialogs.DialogTripChanges
import com.jetbrains.handson.mpp.mobile.activeTrips
import com.jetbrains.handson.mpp.mobile.availDates
import com.jetbrains.handson.mpp.mobile.datesForPicker
import com.jetbrains.handson.mpp.mobile.fillListWithTrips
import com.jetbrains.handson.mpp.mobile.getDayOfWeekTrips
import com.jetbrains.handson.mpp.mobile.globalTripList
import com.jetbrains.handson.mpp.mobile.unixToDateString
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.Models.Trip.TripState
import com.jetbrains.handson.mpp.mobile.http.TripAPI

/**
 * The fragment is its own spinner listener, and the companion object hands out one shared
 * instance.
 */
class TaskListFragment : Fragment(), AdapterView.OnItemSelectedListener {
    lateinit var tripList: RecyclerView
    /**
     * The list behind the adapter shown now, replaced in onItemSelected.
     */
    var selectedTrips = listOf<TripModel>()

    /**
     * Spinner position, kept so that setUpDateTimePicker can select the same entry again after it
     * rebuilds the entries.
     */
    var selectedItemIdx = 0
    /**
     * True until the spinner is first built, when the default entry is chosen instead of
     * selectedItemIdx.
     */
    var initializeSelection = true
    /**
     * Makes the first showTripChangesDialog call after the view is created return without showing
     * anything, so an initial load is not reported as changes.
     */
    var onFirstLoad = true

    /**
     * Keyed by trip id. It starts each fetch holding every previous trip, categorizeTrips deletes
     * the ids that come back, and the ones left over are reported as removed.
     */
    var removed = HashMap<Int, TripModel>()
    var added = ArrayList<TripModel>()
    var cancelled = ArrayList<TripModel>()
    /**
     * Maps the previous model of a trip to its field differences, keyed by names such as
     * "START_TIME", with the new values as strings.
     */
    var changed = HashMap<TripModel, HashMap<String, String>>()
    /**
     * The trips of globalTripList as they were just before the current fetch, by id.
     */
    var prevTrips = HashMap<Int, TripModel>()
    /**
     * CANCEL trips already shown in a change dialog. fetchTrips does not clear it, so such a trip
     * is not reported again on later fetches.
     */
    private var prevCancelledTrips = HashMap<Int, TripModel>()

    /**
     * Kept so that an open change dialog can be dismissed before a new one is shown.
     */
    var tripChangeDialog: DialogTripChanges? = null

    var progressBar: CommDialogRetry? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tripList = requireView().findViewById(R.id.rv_tripcontainer_list)
        tripList.layoutManager = LinearLayoutManager(context)

        // Reset on every view creation, so the first fetch on a new view does not show a change
        // dialog.
        onFirstLoad = true

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            fetchTrips()
        }
    }

    /**
     * Linear search of TripState for a matching state code, giving null when none matches.
     */
    private fun getTripState(code: Int): TripState? {
        for (state in TripState.values()) {
            if (state.state == code) {
                return state
            }
        }
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tasklist_activity, container, false)
    }

    /**
     * The date key comes from the label of the chosen entry. When availDates has no list for that
     * key, the adapter shown before stays in place.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        this.selectedItemIdx = position
        val selectedDate = this.getSelectedDate()

        if (availDates[selectedDate]?.second != null) {
            selectedTrips = availDates[selectedDate]!!.second
            tripList.adapter = TripItemAdapterView(availDates[selectedDate]!!.second, this)
            // Each recycled holder has its map cleared through the listener below.
            tripList.setRecyclerListener(mRecycleListener) //Set this to clear map
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    private val mRecycleListener: RecyclerView.RecyclerListener = RecyclerView.RecyclerListener { holder ->
        (holder as TripItemViewHolder).info.clearMap()
    }

    /**
     * Labels look like "<day> <date> (<count>)". The last token holds "(", so the one before it is
     * the key: "Mon 03/14 (2)" gives "03/14". A placeholder such as "Mon 3/14 Yesterday (0)" gives
     * "Yesterday". The result is empty when nothing is selected.
     */
    private fun getSelectedDate(): String {
        return if (requireView().findViewById<Spinner>(R.id.trips_dropDownBtn)?.selectedItem != null) {
            val split =
                requireView().findViewById<Spinner>(R.id.trips_dropDownBtn)!!.selectedItem.toString().split(" ")
            if (split[split.size - 1].contains("(")) {
                split[split.size - 2]
            } else {
                split[split.size - 1]
            }
        } else ""
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Any earlier dialog is dismissed and the swipe indicator is switched off at once, so from
     * here on the retry dialog shows the progress.
     */
    fun fetchTrips() {
        progressBar?.dismiss()

        activity?.runOnUiThread { requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false }

        // requireContext below throws when the fragment is detached, so the fetch stops here.
        if (context == null) return

        this.progressBar = CommDialogRetry(
            requireContext(),
            R.string.fetch_trips,
            R.string.please_wait,
            R.string.comm_error_retry,
            object : CommDialogRetry.ICommDialogRetry {
                override fun OnPerformRequest() {
                    // The UI work in this callback is posted through runOnUiThread.
                    TripAPI().getTrips {
                        if (it?.result != null) {
                            // New collections are made, so that this fetch is compared only with
                            // the one before it.
                            removed = HashMap<Int, TripModel>()
                            added = ArrayList<TripModel>()
                            cancelled = ArrayList<TripModel>()
                            changed = HashMap<TripModel, HashMap<String, String>>()

                            prevTrips = HashMap<Int, TripModel>()
                            // Every old trip starts out as removed, and categorizeTrips takes back
                            // the ones that come again. It must see prevTrips filled before any
                            // new trip is handled.
                            for (trip in globalTripList) {
                                prevTrips[trip.id] = trip
                                removed[trip.id] = trip
                            }

                            globalTripList.clear()
                            (0..(it.result?.total!! - 1)).forEach { i ->
                                val convertedTrip = TripModel(it.result!!.trips[i])
                                // Trips below CREATED are left out of the list and not
                                // categorized. If such a trip was listed before, it stays in
                                // removed and is reported as removed.
                                if (convertedTrip.tripState.state >= TripState.CREATED.state) {
                                    categorizeTrips(convertedTrip)
                                    globalTripList.add(convertedTrip)
                                }
                            }

                            // This runs only after globalTripList is complete, so it sees only the
                            // trips of this fetch.
                            fillListWithTrips()

                            activity?.runOnUiThread {
                                // The screen may have closed while the request was out: with
                                // its view gone there is nothing to show the trips on.
                                if (view == null) return@runOnUiThread
                                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false

                                showTripChangesDialog()

                                tripList.layoutManager = LinearLayoutManager(context)
                            }
                        } else if (it?.status == "CONNECTION_FAILURE") {
                            // On a connection failure only a toast is shown, and globalTripList
                            // and the diff collections keep their old contents.
                            Log.d("TaskListFragment", "CONNECTIVITY ISSUE")
                            activity?.runOnUiThread {
                                Toast.makeText(requireContext(), "Connectivity issue.", Toast.LENGTH_SHORT).show()
                            }
                        } else if (it == null) {
                            activity?.runOnUiThread {
                                // A null response gives one of two messages, depending on whether
                                // MainActivity finds an internet connection.
                                if (!MainActivity.instance.isInternetAvailable(requireContext())) {
                                    Toast.makeText(
                                        requireContext(), "No internet connection detected.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        activity?.runOnUiThread {
                            // This runs after every branch, failures included, so the spinner is
                            // rebuilt from whatever data is there and the progress dialog is
                            // closed.
                            setUpDateTimePicker()
                            progressBar?.dismiss()
                        }
                    }
                }

                override fun OnCancelRetry() {
                    progressBar?.dismiss()
                }
            })
        progressBar?.show()
    }

    /**
     * Called once for each incoming trip before it is added to globalTripList. It sorts the trip
     * into removed, cancelled, added or changed by comparing it with prevTrips, and it adds to
     * activeTrips.
     */
    fun categorizeTrips(convertedTrip: TripModel) {
        when {
            /* trip still exists, so it was not removed */
            prevTrips.containsKey(convertedTrip.id) -> {
                removed.remove(convertedTrip.id)
            }
        }

        when {
            /* check if trip was cancelled */
            convertedTrip.tripState.state == TripState.CANCELLED_AT_DOOR.state || (convertedTrip.tripState.state == TripState.CANCEL.state && !prevCancelledTrips.containsKey(
                convertedTrip.id
            )) -> {
                cancelled.add(convertedTrip)
            }
        }

        /* check if trip was active trip */
        if (convertedTrip.tripState.state >= TripState.ASSIGNED.state && convertedTrip.tripState.state <= TripState.CANCEL_REQUEST.state && convertedTrip.tripState.state != TripState.DROP.state
            && !activeTrips.contains(convertedTrip.id)
        ) {
            // States from ASSIGNED up to CANCEL_REQUEST count as active, except DROP. Ids are only
            // added to activeTrips here and never taken out.
            activeTrips.add(convertedTrip.id)
        }

        // PAUSED trips are marked active too, whatever their place in that range.
        if (convertedTrip.tripState.state == TripState.PAUSED.state && !activeTrips.contains(convertedTrip.id)) {
            activeTrips.add(convertedTrip.id)
        }

        when {
            /* check if its a new trip */
            !prevTrips.containsKey(convertedTrip.id) -> {
                // A new trip that arrives already cancelled goes only into cancelled, not into
                // added.
                if (convertedTrip.tripState.state != TripState.CANCEL.state && convertedTrip.tripState.state != TripState.CANCELLED_AT_DOOR.state) {
                    added.add(convertedTrip)
                }
            }
            else -> {
                val tripModel = prevTrips[convertedTrip.id]
                // The old model goes first. changed is keyed by that old model, so the dialog
                // reads old values from the key and new values from the diff map.
                val diffs = TripModel.compareTrips(tripModel!!, convertedTrip)

                if (diffs.size > 0) {
                    changed[tripModel] = diffs
                }
            }
        }
    }

    fun setUpDateTimePicker() {
        // The method is also posted after failed fetches, when the view may already be gone.
        if (view == null) return
        val datePicker: Spinner = requireView().findViewById(com.lanleza.iqdriverMobility.R.id.trips_dropDownBtn)

        val displayedDates = ArrayList<String>()
        for (i in datesForPicker.indices) {
            // A date counts only when availDates holds a non-empty list for it.
            val hasTrips = if (availDates[datesForPicker[i]]?.second != null) {
                availDates[datesForPicker[i]]?.second?.size!! > 0
            } else {
                false
            }

            if (hasTrips) {
                var availTrips = 0
                availDates[datesForPicker[i]]!!.second.forEach {
                    // The number in brackets counts trips below DROP. A date with three trips, one
                    // of them at DROP, gets "(2)".
                    if (it.tripState.state < TripState.DROP.state) {
                        availTrips++
                    }
                }

                val displayedName =
                    getDayOfWeekTrips(
                        datesForPicker[i],
                        MainActivity.DATE_FORMAT != "MM/dd"
                    ) + " " + datesForPicker[i] + " (" + availTrips + ")"
                displayedDates.add(displayedName)
            }
        }

        var hasYesterday = false
        var hasToday = false

        // These flags rely on getDayOfWeekTrips putting "Yesterday" or "Today" into the label.
        displayedDates.forEach {
            when {
                it.contains("Yesterday") -> {
                    hasYesterday = true
                }
                it.contains("Today") -> {
                    hasToday = true
                }
            }
        }

        // The pattern follows MainActivity.DATE_FORMAT, giving month-first or day-first labels.
        val dateFormat = if (MainActivity.DATE_FORMAT == "MM/dd") "E M/d" else "E d/M"
        if (!hasYesterday) {
            // Positions 0 and 1 are kept for yesterday and today. With no dates at all, the list
            // becomes ["... Yesterday (0)", "... Today (0)"]. Position 1 is always valid, because
            // position 0 is filled before it.
            displayedDates.add(
                0,
                unixToDateString(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS, dateFormat) + " Yesterday (0)"
            )
        }

        if (!hasToday) {
            displayedDates.add(1, unixToDateString(System.currentTimeMillis(), dateFormat) + " Today (0)")
        }

        val dateAdapter = ItemSpinnerAdapter(
            requireView().context,
            R.layout.spinner_item, displayedDates, true
        )
        datePicker.adapter = dateAdapter
        // The listener is set before setSelection below, so the selection also reaches
        // onItemSelected and loads the trip list.
        datePicker.onItemSelectedListener = this

        if (initializeSelection) {
            // The first build picks position 1, which holds the Today placeholder whenever one was
            // inserted.
            selectedItemIdx = if (displayedDates.size > 1) 1 else 0

            datePicker.setSelection(selectedItemIdx)
            initializeSelection = false
        } else if (selectedItemIdx <= displayedDates.size - 1) {
            datePicker.setSelection(selectedItemIdx)
        } else {
            // The stored index no longer fits, so it is reset without calling setSelection, and
            // the spinner keeps its own default.
            selectedItemIdx = if (displayedDates.size > 1) 1 else 0
        }
    }

    /**
     * Builds HTML in the order added, changed, removed, cancelled and shows it in
     * DialogTripChanges. The first call after the view is created only clears onFirstLoad.
     */
    fun showTripChangesDialog() {
        if (onFirstLoad) {
            onFirstLoad = false
            return
        }

        val sb = StringBuilder()

        if (added.size > 0) {
            sb.append("<strong> Trips added </strong> <br/><ol>")
            added.forEach {
                // Each added trip becomes a list item of its client name and its pickup time,
                // formatted with DATE_FORMAT plus " HH:mm".
                sb.append(
                    "<li> <strong>" + htmlText(it.clientName) + "</strong> at <strong>" + unixToDateString(
                        it.pickDatetime,
                        MainActivity.DATE_FORMAT + " HH:mm", true
                    ) + "</strong> </li>"
                )
            }
            sb.append("</ol> <hr> <br/>")
        }

        if (changed.size > 0) {
            for (entry in changed.entries) {
                sb.append("<strong>Changes of " + htmlText(entry.key.clientName) + " 's trip: </strong> <br/>")
                val value = entry.value
                // Each known key prints "old -> new", with the old value from the previous model
                // and the new one from the diff map. Keys not listed add nothing beyond the
                // heading of the trip.
                for (innerentry in value) {
                    when (innerentry.key) {
                        "CLIENT_NAME" -> {
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + htmlText(entry.key.clientName) + " -> " + htmlText(value["CLIENT_NAME"])
                                        + "<br/>"
                            )
                        }
                        "NOTES" -> {
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + htmlText(entry.key.tripComments) + " -> " + htmlText(value["NOTES"])
                                        + " <br/>"
                            )
                        }
                        "END_TIME" -> {
                            // The new time is stored as a string and parsed with toLong, which
                            // throws NumberFormatException on text that is not a number.
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + unixToDateString(
                                    entry.key.dropDatetime,
                                    MainActivity.DATE_FORMAT + " HH:mm", true
                                )
                                        + " -> " + unixToDateString(
                                    value["END_TIME"]?.toLong(),
                                    MainActivity.DATE_FORMAT + " HH:mm", true
                                )
                                        + " <br/>"
                            )
                        }
                        "START_TIME" -> {
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + unixToDateString(
                                    entry.key.pickDatetime,
                                    MainActivity.DATE_FORMAT + " HH:mm", true
                                )
                                        + " -> " + unixToDateString(
                                    value["START_TIME"]?.toLong(),
                                    MainActivity.DATE_FORMAT + " HH:mm", true
                                )
                                        + " <br/>"
                            )
                        }
                        "START_ADDRESS" -> {
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + htmlText(entry.key.pickAddress) + " -> " + htmlText(value["START_ADDRESS"])
                                        + "<br/>"
                            )
                        }
                        "END_ADDRESS" -> {
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + htmlText(entry.key.dropAddress) + " -> " + htmlText(value["END_ADDRESS"])
                                        + " <br/>"
                            )
                        }
                        "DRIVER_NOTES" -> {
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + htmlText(entry.key.driverNotes)
                                        + " -> " + htmlText(value["DRIVER_NOTES"]) + "<br/>"
                            )
                        }
                        "TRIP_COMMENTS" -> {
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + htmlText(entry.key.tripComments)
                                        + " -> " + htmlText(value["TRIP_COMMENTS"]) + "<br/>"
                            )
                        }
                        "TRIP_STATE" -> {
                            sb.append(
                                "<br/>" + innerentry.key + ":<br/>" + htmlText(entry.key.tripState)
                                        + " -> " + htmlText(value["TRIP_STATE"]) + " <br/>"
                            )
                        }
                    }
                }
            }
            sb.append("<hr> <br/>")
        }

        if (removed.size > 0) {
            // These are the previous trips that were missing from this fetch, or were left out of
            // it for a state below CREATED.
            sb.append("<strong> Trips removed </strong><br/><ol>")
            removed.values.forEach {
                sb.append(
                    "<li> <strong>" + htmlText(it.clientName) + "</strong> at <strong>" + unixToDateString(
                        it.pickDatetime,
                        MainActivity.DATE_FORMAT + " HH:mm", true
                    ) + "</strong> </li>"
                )
            }
            sb.append("</ol> <hr> <br/>")
        }

        if (cancelled.size > 0) {
            sb.append("<strong><font color=\"#ff0000\"> The following trips were cancelled </font></strong><br/><ol>")
            cancelled.forEach {
                sb.append("<strong>" + htmlText(it.clientName) + "</strong><br/>" + htmlText(it.pickAddress) + "<br/>" + htmlText(it.dropAddress) + "<br/>")

                // Recording the trip here means a CANCEL trip already shown is skipped by
                // categorizeTrips on later fetches.
                prevCancelledTrips[it.id] = it
            }
            sb.append("</ol>")
        }

        val changesString = sb.toString()

        // A dialog appears only when some section was written. If dismissing the old one or
        // playing the notification sound fails, the stack trace is printed and the new dialog is
        // still shown.
        if (changesString.isNotEmpty()) {
            try {
                tripChangeDialog?.dismiss()

                val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val ringtone = RingtoneManager.getRingtone(requireActivity(), notification)
                ringtone.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            tripChangeDialog = DialogTripChanges(requireActivity(), changesString)
            tripChangeDialog?.show()
        }
    }

    /**
     * Escapes HTML special characters in toString() of the value, so a null prints as the text
     * "null".
     */
    private fun htmlText(value: Any?): String = TextUtils.htmlEncode(value.toString())

    companion object {
        private var _instance: TaskListFragment? = null

        // Creates the fragment on the first call and returns that same object on every later call.
        fun getInstance(): TaskListFragment {
            if (_instance == null) {
                _instance = TaskListFragment()
            }
            return _instance!!
        }

        val instance: TaskListFragment
            // Without the JvmName, the getter would compile to getInstance() and clash with the
            // method above on the JVM.
            @JvmName("instanceValue") get() = getInstance()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The font size is adjusted as soon as the fragment gets its context, before its view is
        // created.
        MainActivity.adjustFontSize(context)
    }
}
