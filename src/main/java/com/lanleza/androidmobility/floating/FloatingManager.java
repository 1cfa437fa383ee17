/*
 * Hides the floating overlay service while the app is in the foreground and starts it again when
 * the app leaves. onResume records the resumed state and stops any running service instance. If
 * that throws, a shared static Timer retries onResume every second until it succeeds. Both a
 * successful onResume and onPause cancel that timer.
 */
package com.lanleza.androidmobility.floating;

import android.app.Activity;
import android.content.Intent;

import com.lanleza.androidmobility.services.FloatingService;
import com.jetbrains.handson.mpp.mobile.Models.TripModel;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingManager {

    public static void onResume(){
        try {
            FloatingService.lastIsResume(true);

            FloatingService floatingService = FloatingService.sharedInstance();
            if (floatingService != null){
                floatingService.stopSelf();
            }
            stopTimer();
        } catch (Exception e) {
            e.printStackTrace();
            // retry every second until the service can be stopped or the app leaves again
            if (timer == null) {
                // A timer is created only when none exists, so repeated failures share one retry
                // timer. Its retries run on the timer's own thread.
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        onResume();
                    }
                }, 1000, 1000);
            }
        }
    }

    private static Timer timer;
    private static void stopTimer(){
        try {
            if (timer != null){
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Activity activity, TripModel trip,float iconAlpha){
        stopTimer();
        FloatingService.lastIsResume(false);
        Intent i = new Intent(activity, FloatingService.class);
        // The flag defaults to false and is overwritten with true below when a trip is given,
        // together with a fixed details string.
        i.putExtra(FloatingService.HAS_TRIP,false);
        i.putExtra(FloatingService.FLOATING_ICON_ALPHA,iconAlpha);

        if (trip != null){
            i.putExtra(FloatingService.HAS_TRIP,true);
            i.putExtra(FloatingService.TRIP_DETAILS,"Trip Info");
        }

        activity.startService(i);
    }
}
