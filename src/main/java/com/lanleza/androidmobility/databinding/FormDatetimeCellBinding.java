/*
 * Binds the form_datetime_cell layout: inflate creates the view tree and bind finds its label and
 * editable value, storing both with the RelativeLayout root for callers to read as fields.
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

public final class FormDatetimeCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView formCellLabel;

  @NonNull
  public final EditText formCellValue;

  private FormDatetimeCellBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView formCellLabel, @NonNull EditText formCellValue) {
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
  public static FormDatetimeCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormDatetimeCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params here; attaching is done by hand below so
    // the inflated root is the view bound.
    View root = inflater.inflate(R.layout.form_datetime_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormDatetimeCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null from any lookup breaks out with id still set to that view's id, so label is checked
    // before value and the first gap wins.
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

      // The cast fails with ClassCastException if the root is not a RelativeLayout.
      return new FormDatetimeCellBinding((RelativeLayout) rootView, formCellLabel, formCellValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
