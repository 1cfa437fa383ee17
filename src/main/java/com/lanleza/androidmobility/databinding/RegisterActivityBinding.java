/*
 * Binds the register_activity layout, rooted in a FrameLayout, to typed fields for an image, a
 * plain View, a button, three text fields and a TextView. inflate builds the hierarchy and passes
 * it to bind. bind looks up the seven children in a fixed order and stops at the first absent one,
 * throwing with its resource name. Otherwise it builds a holder whose fields are final. Every id
 * here is read from this module's R class.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class RegisterActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * Typed only as View, so any widget carrying this id is accepted without a narrower cast.
   */
  @NonNull
  public final View longClickIntercept;

  @NonNull
  public final Button registerBt;

  @NonNull
  public final EditText registerPasswordEt;

  @NonNull
  public final EditText registerUsernameGroup;

  @NonNull
  public final EditText registerUsernameId;

  @NonNull
  public final TextView showTerms;

  /**
   * Private, so bind is the only caller, and it has already checked each argument for null.
   */
  private RegisterActivityBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView,
      @NonNull View longClickIntercept, @NonNull Button registerBt,
      @NonNull EditText registerPasswordEt, @NonNull EditText registerUsernameGroup,
      @NonNull EditText registerUsernameId, @NonNull TextView showTerms) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.longClickIntercept = longClickIntercept;
    this.registerBt = registerBt;
    this.registerPasswordEt = registerPasswordEt;
    this.registerUsernameGroup = registerUsernameGroup;
    this.registerUsernameId = registerUsernameId;
    this.showTerms = showTerms;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no parent LayoutParams and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root that bind expects.
    // attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.register_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.longClickIntercept;
      // Lookups run in this order, so if both this view and register_bt were missing, the message
      // would name longClickIntercept.
      View longClickIntercept = ViewBindings.findChildViewById(rootView, id);
      if (longClickIntercept == null) {
        break missingId;
      }

      id = R.id.register_bt;
      Button registerBt = ViewBindings.findChildViewById(rootView, id);
      if (registerBt == null) {
        break missingId;
      }

      id = R.id.register_password_et;
      EditText registerPasswordEt = ViewBindings.findChildViewById(rootView, id);
      if (registerPasswordEt == null) {
        break missingId;
      }

      id = R.id.register_username_group;
      EditText registerUsernameGroup = ViewBindings.findChildViewById(rootView, id);
      if (registerUsernameGroup == null) {
        break missingId;
      }

      id = R.id.register_username_id;
      EditText registerUsernameId = ViewBindings.findChildViewById(rootView, id);
      if (registerUsernameId == null) {
        break missingId;
      }

      id = R.id.show_terms;
      TextView showTerms = ViewBindings.findChildViewById(rootView, id);
      if (showTerms == null) {
        break missingId;
      }

      // The root must be a FrameLayout. Any other type throws ClassCastException here even after
      // all seven lookups pass.
      return new RegisterActivityBinding((FrameLayout) rootView, imageView, longClickIntercept,
          registerBt, registerPasswordEt, registerUsernameGroup, registerUsernameId, showTerms);
    }
    // id still holds the failed lookup's id, and getResourceName turns it into a
    // package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
