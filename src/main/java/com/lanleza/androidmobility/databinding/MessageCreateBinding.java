/*
 * Binds the message_create layout: a LinearLayout root with two Buttons, a divider View, an
 * EditText and a TextView. inflate() creates the tree, and bind() resolves the five children in
 * order, failing on the first that is absent. The binding holds references only and enforces no
 * character limit or send behaviour itself.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class MessageCreateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSend;

  /**
   * Typed as plain View, so a view of any class carrying the divider2 id satisfies bind().
   */
  @NonNull
  public final View divider2;

  /**
   * The view found under et_message must be an EditText or a subclass, otherwise the assignment in
   * bind() throws ClassCastException.
   */
  @NonNull
  public final EditText etMessage;

  @NonNull
  public final TextView txtViewCharLimit;

  private MessageCreateBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSend, @NonNull View divider2, @NonNull EditText etMessage,
      @NonNull TextView txtViewCharLimit) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSend = btnSend;
    this.divider2 = divider2;
    this.etMessage = etMessage;
    this.txtViewCharLimit = txtViewCharLimit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same checks as a direct bind() call. A layout missing any of the five ids fails
    // here, after the root may already have been added to parent.
    return bind(root);
  }

  @NonNull
  public static MessageCreateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // The btn_send id comes from the com.lanleza.iqdriverMobility R class, while the other four
      // come from this package's R.
      id = com.lanleza.iqdriverMobility.R.id.btn_send;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.et_message;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.txtView_charLimit;
      TextView txtViewCharLimit = ViewBindings.findChildViewById(rootView, id);
      if (txtViewCharLimit == null) {
        break missingId;
      }

      return new MessageCreateBinding((LinearLayout) rootView, btnCancel, btnSend, divider2,
          etMessage, txtViewCharLimit);
    }
    // Resources.getResourceName throws Resources.NotFoundException for an id these resources do
    // not know. In that case that exception replaces the missing-view message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
