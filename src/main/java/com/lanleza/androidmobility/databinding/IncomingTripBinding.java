/*
 * Binds the incoming_trip layout to typed fields. inflate builds the view and hands it to bind,
 * which looks up each required child by id and fails on the first one that is missing. The root
 * must be a LinearLayout.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.views.TripInfoView;

/**
 * Typed access to incoming_trip: the offered trip, the countdown and up to four answer buttons.
 */
// CHECKSTYLE:OFF
public final class IncomingTripBinding implements ViewBinding {
  /**
   * The inflated layout root, which getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final Button btn4;

  @NonNull
  public final TextView timeRemain;

  @NonNull
  public final TripInfoView tripinfo;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private IncomingTripBinding(@NonNull LinearLayout rootView, @NonNull Button btn1,
      @NonNull Button btn2, @NonNull Button btn3, @NonNull Button btn4,
      @NonNull TextView timeRemain, @NonNull TripInfoView tripinfo) {
    this.rootView = rootView;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.timeRemain = timeRemain;
    this.tripinfo = tripinfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncomingTripBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params only. If attachToParent is true, parent must not be null.
   */
  @NonNull
  public static IncomingTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and attached by addView below, so bind receives the layout root
    // itself and not the parent.
    View root = inflater.inflate(R.layout.incoming_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncomingTripBinding bind(@NonNull View rootView) {
    // Views are looked up in field order. The exception names the first one that is absent.
    int id;
    // The labelled block is left by break as soon as a lookup gives null, and id then holds the id
    // that failed.
    missingId: {
      id = R.id.btn1;
      // findChildViewById searches the descendants of the root.
      Button btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      Button btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      Button btn4 = ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.time_remain;
      TextView timeRemain = ViewBindings.findChildViewById(rootView, id);
      if (timeRemain == null) {
        break missingId;
      }

      id = R.id.tripinfo;
      TripInfoView tripinfo = ViewBindings.findChildViewById(rootView, id);
      if (tripinfo == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new IncomingTripBinding((LinearLayout) rootView, btn1, btn2, btn3, btn4, timeRemain,
          tripinfo);
    }
    // For example, a layout without time_remain fails with "Missing required view with ID: "
    // followed by that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
