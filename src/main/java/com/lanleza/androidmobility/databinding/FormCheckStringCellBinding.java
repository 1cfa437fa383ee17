/*
 * Turns the form_check_string_cell layout into an object whose fields point at its checkbox, label
 * and editable value. inflate builds the view tree and passes its root to bind. bind looks up each
 * child by id and keeps the children with the RelativeLayout root, and a missing child stops
 * binding with an exception naming it.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class FormCheckStringCellBinding implements ViewBinding {
  /**
   * Same instance bind received, narrowed to RelativeLayout; getRoot hands it back.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox formCellCheck;

  @NonNull
  public final TextView formCellLabel;

  @NonNull
  public final EditText formCellValue;

  private FormCheckStringCellBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox formCellCheck, @NonNull TextView formCellLabel,
      @NonNull EditText formCellValue) {
    this.rootView = rootView;
    this.formCellCheck = formCellCheck;
    this.formCellLabel = formCellLabel;
    this.formCellValue = formCellValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormCheckStringCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormCheckStringCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the parent supply layout params, yet the inflated
    // root, not the parent, is what comes back and gets bound.
    View root = inflater.inflate(R.layout.form_check_string_cell, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, so parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormCheckStringCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so after a break it holds the id of the first view not found;
    // lookups run checkbox, label, value in that order.
    missingId: {
      id = R.id.formCellCheck;
      CheckBox formCellCheck = ViewBindings.findChildViewById(rootView, id);
      if (formCellCheck == null) {
        break missingId;
      }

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

      return new FormCheckStringCellBinding((RelativeLayout) rootView, formCellCheck, formCellLabel,
          formCellValue);
    }
    // Turns the numeric id into its resource name so the message tells which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
