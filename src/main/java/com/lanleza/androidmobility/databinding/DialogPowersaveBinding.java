/*
 * Binds the dialog_powersave layout, a CardView root with one button, btnDisablePM. Both inflate
 * overloads route through bind, which finds the button under the root or throws with the id's
 * resource name.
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

public final class DialogPowersaveBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnDisablePM;

  private DialogPowersaveBinding(@NonNull CardView rootView, @NonNull Button btnDisablePM) {
    this.rootView = rootView;
    this.btnDisablePM = btnDisablePM;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPowersaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPowersaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent. The
    // optional addView below then attaches it, and it needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.dialog_powersave, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPowersaveBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // The id name matches the one in DialogPmBinding. The lookup searches only under this root,
      // so the button found belongs to this dialog's tree.
      id = R.id.btnDisablePM;
      Button btnDisablePM = ViewBindings.findChildViewById(rootView, id);
      if (btnDisablePM == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a CardView.
      return new DialogPowersaveBinding((CardView) rootView, btnDisablePM);
    }
    // bind has only one lookup, so the reported id is always btnDisablePM.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
