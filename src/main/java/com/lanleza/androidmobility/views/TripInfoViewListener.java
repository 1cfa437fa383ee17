/*
 * Callbacks a trip info view raises: map hidden, item clicked, item changed with optional resort.
 */
package com.lanleza.androidmobility.views;

import com.jetbrains.handson.mpp.mobile.Models.TripModel;

public interface TripInfoViewListener {
    void onMapHide();
    void itemClicked(TripModel tripModel, int position);
    void notifyUpdateItemChanged(int position, boolean resort);
}
