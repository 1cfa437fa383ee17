/*
 * Binds the form_text_cell layout, pairing a label with an editable value under a RelativeLayout
 * root; inflate makes the views and bind resolves them by id.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class FormTextCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView formCellLabel;

  @NonNull
  public final EditText formCellValue;

  /**
   * Only bind calls this, after both lookups have found their views.
   */
  private FormTextCellBinding(@NonNull RelativeLayout rootView, @NonNull TextView formCellLabel,
      @NonNull EditText formCellValue) {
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
  public static FormTextCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormTextCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the parent's layout params while keeping the returned
    // view as this layout's root.
    View root = inflater.inflate(R.layout.form_text_cell, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since this runs only when attaching was asked for.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormTextCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On a failed lookup the break leaves id set to that view, label first, then value, so the
    // message names the first gap.
    missingId: {
      id = R.id.formCellLabel;
      TextView formCellLabel = ViewBindings.findChildViewById(rootView, id);
      if (formCellLabel == null) {
        break missingId;
      }

      id = R.id.formCellValue;
      EditText formCellValue = ViewBindings.findChildViewById(rootView, id);
      if (formCellValue == null) {
        break missingId;
      }

      // Cast throws ClassCastException for a root of any other type.
      return new FormTextCellBinding((RelativeLayout) rootView, formCellLabel, formCellValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
