/*
 * Inflates the cancelation_view layout, or takes one already inflated, and holds typed references
 * to its list of cancellation reasons, its text, the reason entry field and that field's label.
 * Both inflate overloads end in bind, which looks up each child by id in a fixed order and either
 * builds the binding or throws on the first id it cannot find.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

/**
 * The type Cancelation view binding.
 */
// CHECKSTYLE:OFF
public final class CancelationViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView cancellationReasonsList;

  @NonNull
  public final TextView cancellationText;

  @NonNull
  public final EditText enterReasonText;

  @NonNull
  public final TextView enterReasonTextLabel;

  /**
   * Only bind calls this constructor, so each field is set from a lookup that succeeded.
   */
  private CancelationViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView cancellationReasonsList, @NonNull TextView cancellationText,
      @NonNull EditText enterReasonText, @NonNull TextView enterReasonTextLabel) {
    this.rootView = rootView;
    this.cancellationReasonsList = cancellationReasonsList;
    this.cancellationText = cancellationText;
    this.enterReasonText = enterReasonText;
    this.enterReasonTextLabel = enterReasonTextLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancelationViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CancelationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but not attached to, so it only supplies layout parameters and the
    // returned view is the layout's own root, which bind casts; with attach set to true the
    // inflater would return the parent instead.
    View root = inflater.inflate(R.layout.cancelation_view, parent, false);
    // attachToParent may only be true with a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CancelationViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its id is reported.
    int id;
    // Lookups run in field order; if both the list and the label are absent, the break happens at
    // cancellation_reasons_list, so only that id is reported.
    missingId: {
      id = R.id.cancellation_reasons_list;
      RecyclerView cancellationReasonsList = ViewBindings.findChildViewById(rootView, id);
      if (cancellationReasonsList == null) {
        break missingId;
      }

      id = R.id.cancellation_text;
      TextView cancellationText = ViewBindings.findChildViewById(rootView, id);
      if (cancellationText == null) {
        break missingId;
      }

      id = R.id.enter_reason_text;
      EditText enterReasonText = ViewBindings.findChildViewById(rootView, id);
      if (enterReasonText == null) {
        break missingId;
      }

      id = R.id.enter_reason_text_label;
      TextView enterReasonTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (enterReasonTextLabel == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException instead of the
      // missing-view error.
      return new CancelationViewBinding((ConstraintLayout) rootView, cancellationReasonsList,
          cancellationText, enterReasonText, enterReasonTextLabel);
    }
    // getResourceName gives the "package:type/entry" form, ending in id/enter_reason_text when
    // that lookup was the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
