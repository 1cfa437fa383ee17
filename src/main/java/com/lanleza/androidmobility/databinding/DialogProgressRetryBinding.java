/*
 * Binds the dialog_progress_retry layout: a LinearLayout root holding a title, a description and a
 * progress bar, plus a row of cancel and retry buttons and a divider. bind resolves seven ids in
 * order and returns the binding or throws on the first absent one. Both inflate overloads end in
 * bind.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

// CHECKSTYLE:OFF
public final class DialogProgressRetryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionButtons;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnRetry;

  /**
   * The divider is typed as plain View, so any view class carrying its id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView pbDescription;

  @NonNull
  public final ProgressBar pbProgressBar;

  @NonNull
  public final TextView pbTitle;

  /**
   * Only bind calls this, with seven views that were each found.
   */
  private DialogProgressRetryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionButtons, @NonNull Button btnCancel, @NonNull Button btnRetry,
      @NonNull View divider, @NonNull TextView pbDescription, @NonNull ProgressBar pbProgressBar,
      @NonNull TextView pbTitle) {
    this.rootView = rootView;
    this.actionButtons = actionButtons;
    this.btnCancel = btnCancel;
    this.btnRetry = btnRetry;
    this.divider = divider;
    this.pbDescription = pbDescription;
    this.pbProgressBar = pbProgressBar;
    this.pbTitle = pbTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressRetryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout parameters only. Not attaching keeps the returned view as the
    // LinearLayout root that bind casts.
    View root = inflater.inflate(R.layout.dialog_progress_retry, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressRetryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // findChildViewById calls findViewById on each child of the root, so these views are found
      // at any depth below it.
      id = R.id.actionButtons;
      LinearLayout actionButtons = ViewBindings.findChildViewById(rootView, id);
      if (actionButtons == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.divider;
      // Because the target type is View, this lookup fails only when the id is absent, never
      // through a class mismatch.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The three pb_ ids come from com.lanleza.iqdriverMobility.R, while the others use the
      // imported R.
      id = com.lanleza.iqdriverMobility.R.id.pb_description;
      TextView pbDescription = ViewBindings.findChildViewById(rootView, id);
      if (pbDescription == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.pb_progressBar;
      ProgressBar pbProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (pbProgressBar == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.pb_title;
      TextView pbTitle = ViewBindings.findChildViewById(rootView, id);
      if (pbTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DialogProgressRetryBinding((LinearLayout) rootView, actionButtons, btnCancel,
          btnRetry, divider, pbDescription, pbProgressBar, pbTitle);
    }
    // If pb_title is missing, the six earlier lookups succeed and id holds pb_title's value, so
    // the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
