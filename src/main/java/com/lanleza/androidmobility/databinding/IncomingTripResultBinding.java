/*
 * Binds the incoming_trip_result layout to typed fields so that callers avoid repeated id lookups.
 * Both inflate forms inflate the layout detached, add it to parent only when asked, and then pass
 * the root to bind. bind resolves every required child and builds an immutable binding, or throws
 * naming the view it could not find. getRoot hands back the LinearLayout the fields were found
 * under.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

/**
 * Typed access to incoming_trip_result: the close button and the winners and offers lists.
 */
// CHECKSTYLE:OFF
public final class IncomingTripResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final ListView questsList;

  @NonNull
  public final ListView winnesList;

  private IncomingTripResultBinding(@NonNull LinearLayout rootView, @NonNull Button buttonClose,
      @NonNull ListView questsList, @NonNull ListView winnesList) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.questsList = questsList;
    this.winnesList = winnesList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncomingTripResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncomingTripResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root, not the parent, which
    // bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.incoming_trip_result, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncomingTripResultBinding bind(@NonNull View rootView) {
    // Views are looked up in field order. The exception names the first one that is absent.
    int id;
    // A break jumps past the return to the throw below, with id still holding the id that failed.
    missingId: {
      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.quests_list;
      ListView questsList = ViewBindings.findChildViewById(rootView, id);
      if (questsList == null) {
        break missingId;
      }

      id = R.id.winnes_list;
      ListView winnesList = ViewBindings.findChildViewById(rootView, id);
      if (winnesList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new IncomingTripResultBinding((LinearLayout) rootView, buttonClose, questsList,
          winnesList);
    }
    // getResourceName turns the numeric id into its "package:type/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
