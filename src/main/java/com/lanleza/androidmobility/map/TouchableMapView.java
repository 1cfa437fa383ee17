/*
 * Wraps the Google Maps MapView so that one registered callback hears each press and release on
 * the map before the map handles the touch itself.
 */
package com.lanleza.androidmobility.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class TouchableMapView extends MapView {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener mListener;

    public TouchableMapView(Context context) {
        super(context);
    }

    public TouchableMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TouchableMapView(Context context, AttributeSet attributeSet,
                            int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public TouchableMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    /**
     * Holds a single listener, and a later call replaces the earlier one.
     */
    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP notify; moves and other actions do not.
        // setListener must have been called before the first touch arrives.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onTouch();
                break;
            case MotionEvent.ACTION_UP:
                mListener.onTouch();
                break;
        }
        // The event always continues on to MapView, so the map still pans and zooms while the
        // listener only observes.
        return super.dispatchTouchEvent(ev);
    }
}
