/*
 * Binds the signature preview screen: inflate reads R.layout.signature_preview_layout, and bind
 * finds the two buttons, the button row, the image view and the title below a LinearLayout root.
 * Any missing child stops bind with a NullPointerException naming its id, so a returned binding
 * has all fields set.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class SignaturePreviewLayoutBinding implements ViewBinding {
  /**
   * The root of the tree; bind casts the given view to LinearLayout, so a root of any other class
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Button btnRepeat;

  /**
   * A separate child found by id, not the root; btnOk and btnRepeat are bound on their own,
   * however they are nested inside the layout.
   */
  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ImageView signaturePreview;

  @NonNull
  public final TextView title;

  private SignaturePreviewLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button btnOk,
      @NonNull Button btnRepeat, @NonNull LinearLayout buttonLayout,
      @NonNull ImageView signaturePreview, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.btnRepeat = btnRepeat;
    this.buttonLayout = buttonLayout;
    this.signaturePreview = signaturePreview;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignaturePreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignaturePreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params but never lets the inflater attach, so root is the
    // layout's own root; attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.signature_preview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignaturePreviewLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A break from any failed check jumps past the return with id set to the missing view's id.
    // For example, if btn_ok is found but btn_repeat is not, id holds btn_repeat.
    missingId: {
      id = com.lanleza.iqdriverMobility.R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_repeat;
      Button btnRepeat = ViewBindings.findChildViewById(rootView, id);
      if (btnRepeat == null) {
        break missingId;
      }

      // buttonLayout and title use com.lanleza.androidmobility.R ids, while the buttons and the
      // image use com.lanleza.iqdriverMobility.R ids.
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.signature_preview;
      ImageView signaturePreview = ViewBindings.findChildViewById(rootView, id);
      if (signaturePreview == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SignaturePreviewLayoutBinding((LinearLayout) rootView, btnOk, btnRepeat,
          buttonLayout, signaturePreview, title);
    }
    // Resolves the numeric id to its resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
