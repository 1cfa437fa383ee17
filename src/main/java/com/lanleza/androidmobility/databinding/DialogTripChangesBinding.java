/*
 * Binds the dialog_trip_changes layout to typed references for its close button, separator, header
 * and body text. Callers either inflate the layout through inflate, which always finishes in bind,
 * or hand an existing view tree straight to bind. bind throws a NullPointerException naming the
 * first absent child; otherwise it returns an instance whose view fields are final.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class DialogTripChangesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final FrameLayout separator;

  @NonNull
  public final TextView tripChangesBody;

  @NonNull
  public final TextView tripChangesHeader;

  /**
   * Private, so every instance comes from bind after all four child views were found non-null.
   */
  private DialogTripChangesBinding(@NonNull RelativeLayout rootView, @NonNull Button btnClose,
      @NonNull FrameLayout separator, @NonNull TextView tripChangesBody,
      @NonNull TextView tripChangesHeader) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.separator = separator;
    this.tripChangesBody = tripChangesBody;
    this.tripChangesHeader = tripChangesHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTripChangesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root gets no layout parameters from a
    // container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTripChangesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false only lets the inflater build the root's layout
    // parameters from parent. The next step does the attaching, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_trip_changes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTripChangesBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    missingId: {
      // btnClose and tripChanges_body are read from com.lanleza.iqdriverMobility.R. The lookup
      // matches only the integer value, so it must equal the id set in the layout.
      id = com.lanleza.iqdriverMobility.R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.separator;
      FrameLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tripChanges_body;
      TextView tripChangesBody = ViewBindings.findChildViewById(rootView, id);
      if (tripChangesBody == null) {
        break missingId;
      }

      id = R.id.tripChanges_header;
      TextView tripChangesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tripChangesHeader == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here, even after every child was found.
      return new DialogTripChangesBinding((RelativeLayout) rootView, btnClose, separator,
          tripChangesBody, tripChangesHeader);
    }
    // Reached only through a break, while id still holds the lookup that returned null. For
    // example, if btnClose is found and separator is not, id equals R.id.separator and the message
    // ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
