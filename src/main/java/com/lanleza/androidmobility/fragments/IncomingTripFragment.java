/*
 * Shows an incoming trip request with a countdown and answer buttons, then sends the chosen answer
 * back. One shared instance receives each request through setTrip, which redraws at once if the
 * fragment is attached and otherwise leaves the redraw to onViewCreated. updateTrip restarts a
 * one-second countdown and wires the buttons. sendResponse is reached from a button or when the
 * countdown hits zero. It stops the countdown, attaches the activity's last known location, sends
 * the packet and hides the fragment.
 */
package com.lanleza.androidmobility.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanleza.androidmobility.Sounds.SoundManager;
import com.lanleza.androidmobility.Sounds.Sounds;
import com.lanleza.androidmobility.activities.MainActivity;
import com.lanleza.androidmobility.databinding.IncomingTripBinding;
import com.jetbrains.handson.mpp.mobile.Models.TripModel;
import com.jetbrains.handson.mpp.mobile.mqtt.Parser;
import com.jetbrains.handson.mpp.mobile.mqtt.TripRequest;
import com.jetbrains.handson.mpp.mobile.mqtt.TripRequestResponse;

public class IncomingTripFragment extends Fragment {

    /**
     * getInstance creates this instance lazily, and the same fragment is reused for every request.
     */
    private static IncomingTripFragment _instance = null;

    private TripRequest trip = null;

    private Activity activity = null;
    public static IncomingTripFragment getInstance(){
        if (_instance == null){
            _instance = new IncomingTripFragment();
        }
        return _instance;
    }

    public TripRequest getTrip(){
        return trip;
    }

    public void setTrip(TripRequest trip, Activity activity){
        this.trip = trip;
        this.activity = activity;
        if (isAdded()){
            updateTrip();
        }
    }

    private IncomingTripBinding bind = null;
    private int timerCount = 0;
    final private Handler timerHandler = new Handler();
    /**
     * The count drops before it is shown. With 3 seconds to wait, the runs at 0, 1 and 2 seconds
     * show 2, 1 and 0, each with a beep, and the last run sends response 5. The runnable is not
     * posted again once the count reaches 0.
     */
    private Runnable timerRunnable = new Runnable()
    {
        @Override
        public void run() {
            timerCount--;
            getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bind != null){
                        bind.timeRemain.setText(String.valueOf(timerCount));
                    }
                    SoundManager.playSound(Sounds.BEEP_CALL);
                    if (timerCount <= 0){
                        sendResponse(5);
                    }
                }
            });
            if (timerCount > 0){
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        bind = IncomingTripBinding.inflate(getLayoutInflater());
        return bind.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTrip();
    }

    /**
     * This method needs both bind and trip, so it runs only from onViewCreated or from setTrip
     * once the fragment is added.
     */
    private void updateTrip() {
        bind.tripinfo.setHasMap(true);

        // Removing the pending run first keeps a single countdown when a new trip replaces one
        // that is still counting.
        timerHandler.removeCallbacks(timerRunnable);
        timerCount = trip.getSecsToWaitResponse();
        timerHandler.postDelayed(timerRunnable, 0);

        bind.tripinfo.setButtonsVisibility(View.GONE,View.GONE);

        // Without trip data the countdown is already running, but this call sets no button
        // listeners, so the timeout's response 5 is what gets sent.
        if (trip.getTripData() == null){
            return;
        }
        bind.tripinfo.loadTripModel(new TripModel(trip.getTripData()),null,0,true);
        // btn2 and btn3 show only when at least two or three possible responses exist. btn1 and
        // btn4 keep their layout visibility.
        bind.btn2.setVisibility(trip.getPossibleResponses().length >= 2?View.VISIBLE:View.GONE);
        bind.btn3.setVisibility(trip.getPossibleResponses().length >= 3?View.VISIBLE:View.GONE);
        bind.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResponse(1);
            }
        });

        bind.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResponse(2);
            }
        });

        bind.btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResponse(3);
            }
        });

        bind.btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResponse(4);
            }
        });
        SoundManager.playSound(Sounds.TRIP_QUEST);
    }

    private void sendResponse(int responseCode) {
        timerHandler.removeCallbacks(timerRunnable);
        TripRequestResponse resp = new TripRequestResponse(trip,responseCode);
        MainActivity act = (MainActivity) getParentActivity();
        // Without an activity nothing is sent and the fragment stays shown, even though the
        // countdown has already stopped.
        if (act != null){
            resp.setLat(act.getLastKnownLocation().getLatitude());
            resp.setLng(act.getLastKnownLocation().getLongitude());
            resp.setHead(act.getLastKnownLocation().getBearing());

            Parser.Companion.getInstance().sendPacket(resp);
            act.hideFragment(this);
        }
    }

    /**
     * This prefers the activity passed to setTrip and otherwise falls back to the one the fragment
     * is attached to, caching that result.
     */
    private Activity getParentActivity(){
        if (activity == null){
            activity = getActivity();
        }
        return activity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        MainActivity.adjustFontSize(context);
    }
}
