/*
 * Binds the form_check_cell layout, a RelativeLayout holding a label TextView and a value
 * CheckBox, to typed fields. inflate creates the view and passes it to bind. bind finds both
 * children by id, throws a NullPointerException naming whichever is absent first, and casts the
 * root to RelativeLayout.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class FormCheckCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView formCellLabel;

  @NonNull
  public final CheckBox formCellValue;

  /**
   * Private; only bind calls it, after both children are found.
   */
  private FormCheckCellBinding(@NonNull RelativeLayout rootView, @NonNull TextView formCellLabel,
      @NonNull CheckBox formCellValue) {
    this.rootView = rootView;
    this.formCellLabel = formCellLabel;
    this.formCellValue = formCellValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormCheckCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormCheckCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false only gives the root layout parameters from parent.
    // The addView below attaches it, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.form_check_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormCheckCellBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.formCellLabel;
      TextView formCellLabel = ViewBindings.findChildViewById(rootView, id);
      if (formCellLabel == null) {
        break missingId;
      }

      id = R.id.formCellValue;
      CheckBox formCellValue = ViewBindings.findChildViewById(rootView, id);
      if (formCellValue == null) {
        break missingId;
      }

      return new FormCheckCellBinding((RelativeLayout) rootView, formCellLabel, formCellValue);
    }
    // Reached only by break. If formCellLabel exists but formCellValue does not, id holds
    // R.id.formCellValue and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
