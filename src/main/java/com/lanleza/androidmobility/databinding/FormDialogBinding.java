/*
 * Binds the form_dialog layout, whose RelativeLayout root holds a row of buttons, a date picker, a
 * time picker, an error text, a list and a scroll view. inflate builds the tree and bind looks up
 * all six children by id, failing on the first one absent, so a binding only exists with every
 * field set.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class FormDialogBinding implements ViewBinding {
  /**
   * Kept as the RelativeLayout bind was given; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout formDialogButtonsLL;

  @NonNull
  public final DatePicker formDialogDatePicker;

  @NonNull
  public final TextView formDialogErrorTextView;

  @NonNull
  public final ListView formDialogListView;

  @NonNull
  public final ScrollView formDialogPickersLL;

  @NonNull
  public final TimePicker formDialogTimePicker;

  /**
   * Private: instances come only from bind, after every lookup has succeeded.
   */
  private FormDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout formDialogButtonsLL, @NonNull DatePicker formDialogDatePicker,
      @NonNull TextView formDialogErrorTextView, @NonNull ListView formDialogListView,
      @NonNull ScrollView formDialogPickersLL, @NonNull TimePicker formDialogTimePicker) {
    this.rootView = rootView;
    this.formDialogButtonsLL = formDialogButtonsLL;
    this.formDialogDatePicker = formDialogDatePicker;
    this.formDialogErrorTextView = formDialogErrorTextView;
    this.formDialogListView = formDialogListView;
    this.formDialogPickersLL = formDialogPickersLL;
    this.formDialogTimePicker = formDialogTimePicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when parent is set, so the result is the layout's own root
    // and the parent only lends layout params.
    View root = inflater.inflate(R.layout.form_dialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, buttons first and time picker last; each sets id before
    // searching, so a break leaves id naming the first missing view.
    missingId: {
      id = R.id.formDialogButtonsLL;
      LinearLayout formDialogButtonsLL = ViewBindings.findChildViewById(rootView, id);
      if (formDialogButtonsLL == null) {
        break missingId;
      }

      id = R.id.formDialogDatePicker;
      DatePicker formDialogDatePicker = ViewBindings.findChildViewById(rootView, id);
      if (formDialogDatePicker == null) {
        break missingId;
      }

      id = R.id.formDialogErrorTextView;
      TextView formDialogErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (formDialogErrorTextView == null) {
        break missingId;
      }

      id = R.id.formDialogListView;
      ListView formDialogListView = ViewBindings.findChildViewById(rootView, id);
      if (formDialogListView == null) {
        break missingId;
      }

      id = R.id.formDialogPickersLL;
      ScrollView formDialogPickersLL = ViewBindings.findChildViewById(rootView, id);
      if (formDialogPickersLL == null) {
        break missingId;
      }

      id = R.id.formDialogTimePicker;
      TimePicker formDialogTimePicker = ViewBindings.findChildViewById(rootView, id);
      if (formDialogTimePicker == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException at this cast.
      return new FormDialogBinding((RelativeLayout) rootView, formDialogButtonsLL,
          formDialogDatePicker, formDialogErrorTextView, formDialogListView, formDialogPickersLL,
          formDialogTimePicker);
    }
    // The resource name, not the bare number, goes into the message so the absent view can be
    // found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
