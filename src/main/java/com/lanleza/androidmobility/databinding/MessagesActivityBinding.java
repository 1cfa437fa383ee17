/*
 * Wraps the messages_activity layout so callers reach its eleven required child views through
 * typed final fields. A caller either uses one of the inflate methods, which both end in bind, or
 * passes an existing root to bind directly. bind looks each view up by id in a fixed order, then
 * casts the root to RelativeLayout. It either builds an instance holding every view or throws,
 * naming the first id it could not find.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class MessagesActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final EditText editTextMessage;

  @NonNull
  public final ImageView imgbuttonBack;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final RecyclerView rvMessageList;

  @NonNull
  public final FrameLayout separator;

  @NonNull
  public final FrameLayout separator2;

  @NonNull
  public final Spinner spinnerSelectText;

  @NonNull
  public final Spinner spinnerTripAssociated;

  @NonNull
  public final TextView textBack;

  /**
   * Private, so bind is the only caller, and by then it has checked each argument for null.
   */
  private MessagesActivityBinding(@NonNull RelativeLayout rootView, @NonNull Button btnSend,
      @NonNull EditText editTextMessage, @NonNull ImageView imgbuttonBack,
      @NonNull LinearLayout layoutFooter, @NonNull LinearLayout layoutHeader,
      @NonNull RecyclerView rvMessageList, @NonNull FrameLayout separator,
      @NonNull FrameLayout separator2, @NonNull Spinner spinnerSelectText,
      @NonNull Spinner spinnerTripAssociated, @NonNull TextView textBack) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.editTextMessage = editTextMessage;
    this.imgbuttonBack = imgbuttonBack;
    this.layoutFooter = layoutFooter;
    this.layoutHeader = layoutHeader;
    this.rvMessageList = rvMessageList;
    this.separator = separator;
    this.separator2 = separator2;
    this.spinnerSelectText = spinnerSelectText;
    this.spinnerTripAssociated = spinnerTripAssociated;
    this.textBack = textBack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root's own layout attributes get no parent LayoutParams, and the root is
   * left detached.
   */
  @NonNull
  public static MessagesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters, because the inflater is never told to attach. That
   * way the inflater returns the layout's own root rather than the parent, which is what bind
   * needs. If attachToParent is true the parent must be non-null, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static MessagesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.messages_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessagesActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Six ids in this method come from the com.lanleza.iqdriverMobility R class and the rest
      // from this module's R. A lookup succeeds only when the id read here matches the one in the
      // inflated layout.
      id = com.lanleza.iqdriverMobility.R.id.btn_send;
      // findChildViewById searches below rootView, not rootView itself. It returns null rather
      // than throwing when no view has this id.
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.editText_message;
      EditText editTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (editTextMessage == null) {
        break missingId;
      }

      id = R.id.imgbutton_Back;
      ImageView imgbuttonBack = ViewBindings.findChildViewById(rootView, id);
      if (imgbuttonBack == null) {
        break missingId;
      }

      id = R.id.layout_footer;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.layout_header;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rv_messageList;
      RecyclerView rvMessageList = ViewBindings.findChildViewById(rootView, id);
      if (rvMessageList == null) {
        break missingId;
      }

      id = R.id.separator;
      FrameLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator2;
      FrameLayout separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.spinner_selectText;
      Spinner spinnerSelectText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSelectText == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.spinner_tripAssociated;
      Spinner spinnerTripAssociated = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTripAssociated == null) {
        break missingId;
      }

      id = R.id.text_Back;
      TextView textBack = ViewBindings.findChildViewById(rootView, id);
      if (textBack == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new MessagesActivityBinding((RelativeLayout) rootView, btnSend, editTextMessage,
          imgbuttonBack, layoutFooter, layoutHeader, rvMessageList, separator, separator2,
          spinnerSelectText, spinnerTripAssociated, textBack);
    }
    // Reached through any break, and id still holds the id that failed. For example, if the send
    // button is absent the message ends with its full package:type/entry name for btn_send.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
