/*
 * Callbacks a map screen raises for back presses, map readiness, marker taps and map toggling.
 */
package com.lanleza.androidmobility.map;

import com.google.android.gms.maps.model.Marker;

public interface MapControlListener {
    void onBackPressed();

    void onMapReady();

    void markerClicked(Marker marker);

    void onMapToggle();
}
