/*
 * Binds the dialog_pm layout, whose root is a CardView, to its single button btnDisablePM. inflate
 * builds the tree and passes it to bind, which returns the binding or throws naming the missing
 * id.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class DialogPmBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnDisablePM;

  private DialogPmBinding(@NonNull CardView rootView, @NonNull Button btnDisablePM) {
    this.rootView = rootView;
    this.btnDisablePM = btnDisablePM;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is left to the check below, so
    // the returned view is the CardView root that bind casts.
    View root = inflater.inflate(R.layout.dialog_pm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPmBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // DialogPowersaveBinding looks up this same id in dialog_powersave, so each of the two
      // layouts needs its own Button with the btnDisablePM id.
      id = R.id.btnDisablePM;
      Button btnDisablePM = ViewBindings.findChildViewById(rootView, id);
      if (btnDisablePM == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new DialogPmBinding((CardView) rootView, btnDisablePM);
    }
    // With one lookup, a failure here always reports btnDisablePM.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
