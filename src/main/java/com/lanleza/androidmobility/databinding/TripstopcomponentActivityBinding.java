/*
 * Binds the tripstopcomponent_activity layout, a RelativeLayout with two Buttons, two Spaces, an
 * AutoExpandTextView and a TextView label. inflate produces the tree and defers to bind. bind
 * checks the six children in order and returns a binding only when all are present; otherwise it
 * throws with the resource name of the first missing id.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.views.AutoExpandTextView;

public final class TripstopcomponentActivityBinding implements ViewBinding {
  /**
   * Private root, reached through getRoot; bind's cast requires the layout root to be a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDrop;

  @NonNull
  public final Button btnPick;

  /**
   * space1 and space2 are required like the other fields, so removing either Space from the layout
   * makes bind throw.
   */
  @NonNull
  public final Space space1;

  @NonNull
  public final Space space2;

  @NonNull
  public final AutoExpandTextView txtStopAddress;

  @NonNull
  public final TextView txtStopAddressLabel;

  /**
   * Parameter order matches the call in bind; the two Buttons and the two Spaces share a type, so
   * swapping them in one place compiles but binds the wrong views.
   */
  private TripstopcomponentActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnDrop, @NonNull Button btnPick, @NonNull Space space1, @NonNull Space space2,
      @NonNull AutoExpandTextView txtStopAddress, @NonNull TextView txtStopAddressLabel) {
    this.rootView = rootView;
    this.btnDrop = btnDrop;
    this.btnPick = btnPick;
    this.space1 = space1;
    this.space2 = space2;
    this.txtStopAddress = txtStopAddress;
    this.txtStopAddressLabel = txtStopAddressLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripstopcomponentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripstopcomponentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here; attaching happens below, so the root
    // passed to bind is the RelativeLayout itself rather than parent.
    View root = inflater.inflate(R.layout.tripstopcomponent_activity, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripstopcomponentActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // btn_drop, btn_pick, txt_stopAddress and txt_stopAddressLabel are read from
      // com.lanleza.iqdriverMobility.R, while space1 and space2 come from the imported R. The
      // lookup matches only int values, so each view in the layout must carry the value from the
      // class named here.
      id = com.lanleza.iqdriverMobility.R.id.btn_drop;
      Button btnDrop = ViewBindings.findChildViewById(rootView, id);
      if (btnDrop == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_pick;
      Button btnPick = ViewBindings.findChildViewById(rootView, id);
      if (btnPick == null) {
        break missingId;
      }

      id = R.id.space1;
      Space space1 = ViewBindings.findChildViewById(rootView, id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.space2;
      Space space2 = ViewBindings.findChildViewById(rootView, id);
      if (space2 == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.txt_stopAddress;
      AutoExpandTextView txtStopAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtStopAddress == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.txt_stopAddressLabel;
      TextView txtStopAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtStopAddressLabel == null) {
        break missingId;
      }

      return new TripstopcomponentActivityBinding((RelativeLayout) rootView, btnDrop, btnPick,
          space1, space2, txtStopAddress, txtStopAddressLabel);
    }
    // For example, if the layout has btn_drop and btn_pick but not space1, the third lookup fails,
    // id still holds R.id.space1, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
