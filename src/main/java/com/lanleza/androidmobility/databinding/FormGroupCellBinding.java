/*
 * Binds the form_group_cell layout: inflate creates it and bind finds the divider frame and the
 * label under its RelativeLayout root, keeping both as fields.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class FormGroupCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout formCellDivider;

  @NonNull
  public final TextView formCellLabel;

  private FormGroupCellBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout formCellDivider, @NonNull TextView formCellLabel) {
    this.rootView = rootView;
    this.formCellDivider = formCellDivider;
    this.formCellLabel = formCellLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormGroupCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormGroupCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so inflate returns the new root rather than the parent; the
    // parent still yields layout params.
    View root = inflater.inflate(R.layout.form_group_cell, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormGroupCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Divider is looked up before label; whichever is missing first leaves its id in id when the
    // block is left.
    missingId: {
      id = R.id.formCellDivider;
      FrameLayout formCellDivider = ViewBindings.findChildViewById(rootView, id);
      if (formCellDivider == null) {
        break missingId;
      }

      id = R.id.formCellLabel;
      TextView formCellLabel = ViewBindings.findChildViewById(rootView, id);
      if (formCellLabel == null) {
        break missingId;
      }

      return new FormGroupCellBinding((RelativeLayout) rootView, formCellDivider, formCellLabel);
    }
    // Maps the id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
