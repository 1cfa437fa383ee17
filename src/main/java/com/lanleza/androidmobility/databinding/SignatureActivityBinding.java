/*
 * Binds the signature screen: inflate reads R.layout.signature_activity, and bind resolves the
 * required children below the root and passes them to the private constructor. The root view also
 * serves as signatureLayout, so the root itself must be a RelativeLayout. bind throws a
 * NullPointerException naming the first id it cannot find, so any returned binding has every field
 * set. signatureBase is typed as the app's own SignatureBase view.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.views.SignatureBase;

public final class SignatureActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomControls;

  @NonNull
  public final SignatureBase signatureBase;

  @NonNull
  public final Button signatureCancelButton;

  @NonNull
  public final Button signatureClearButton;

  /**
   * Refers to the same object as rootView, since bind fills both from the view it is given.
   */
  @NonNull
  public final RelativeLayout signatureLayout;

  @NonNull
  public final TextView signatureReason;

  @NonNull
  public final Button signatureSaveButton;

  private SignatureActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomControls, @NonNull SignatureBase signatureBase,
      @NonNull Button signatureCancelButton, @NonNull Button signatureClearButton,
      @NonNull RelativeLayout signatureLayout, @NonNull TextView signatureReason,
      @NonNull Button signatureSaveButton) {
    this.rootView = rootView;
    this.bottomControls = bottomControls;
    this.signatureBase = signatureBase;
    this.signatureCancelButton = signatureCancelButton;
    this.signatureClearButton = signatureClearButton;
    this.signatureLayout = signatureLayout;
    this.signatureReason = signatureReason;
    this.signatureSaveButton = signatureSaveButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment, if requested, happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.signature_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // On a failed lookup the break skips the return, and id still holds the id just tried, which
    // the code below turns into the message.
    missingId: {
      id = R.id.bottomControls;
      LinearLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.signatureBase;
      SignatureBase signatureBase = ViewBindings.findChildViewById(rootView, id);
      if (signatureBase == null) {
        break missingId;
      }

      id = R.id.signatureCancelButton;
      Button signatureCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (signatureCancelButton == null) {
        break missingId;
      }

      id = R.id.signatureClearButton;
      Button signatureClearButton = ViewBindings.findChildViewById(rootView, id);
      if (signatureClearButton == null) {
        break missingId;
      }

      // No lookup happens here because the root is reused, so id keeps its previous value and this
      // step never breaks to the error path; a root that is not a RelativeLayout throws
      // ClassCastException at this cast.
      RelativeLayout signatureLayout = (RelativeLayout) rootView;

      // The only id in this method taken from com.lanleza.iqdriverMobility.R; the others come from
      // com.lanleza.androidmobility.R.
      id = com.lanleza.iqdriverMobility.R.id.signature_reason;
      TextView signatureReason = ViewBindings.findChildViewById(rootView, id);
      if (signatureReason == null) {
        break missingId;
      }

      id = R.id.signatureSaveButton;
      Button signatureSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (signatureSaveButton == null) {
        break missingId;
      }

      // Runs only after every lookup has succeeded; rootView and signatureLayout are passed as the
      // same reference.
      return new SignatureActivityBinding((RelativeLayout) rootView, bottomControls, signatureBase,
          signatureCancelButton, signatureClearButton, signatureLayout, signatureReason,
          signatureSaveButton);
    }
    // Converts the id to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
