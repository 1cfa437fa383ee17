/*
 * Binds the progress_bar layout, rooted in a ConstraintLayout, to typed fields for a divider, a
 * card, a title, a description and a progress bar. inflate creates the hierarchy and hands it to
 * bind. bind looks up each required child in order and throws, naming the first missing id. The
 * root fills two fields, rootView and pbBgView, which point at the same object.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class ProgressBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  /**
   * Same object as rootView; bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout pbBgView;

  @NonNull
  public final CardView pbCardView;

  @NonNull
  public final TextView pbDescription;

  @NonNull
  public final ProgressBar pbProgressBar;

  @NonNull
  public final TextView pbTitle;

  private ProgressBarBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ConstraintLayout pbBgView, @NonNull CardView pbCardView,
      @NonNull TextView pbDescription, @NonNull ProgressBar pbProgressBar,
      @NonNull TextView pbTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.pbBgView = pbBgView;
    this.pbCardView = pbCardView;
    this.pbDescription = pbDescription;
    this.pbProgressBar = pbProgressBar;
    this.pbTitle = pbTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the layout root that bind expects. A
    // true attachToParent with a null parent throws from addView.
    View root = inflater.inflate(R.layout.progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Taken from the root itself, because findChildViewById only searches below rootView. The
      // cast throws ClassCastException when the root is not a ConstraintLayout.
      ConstraintLayout pbBgView = (ConstraintLayout) rootView;

      id = R.id.pb_cardView;
      CardView pbCardView = ViewBindings.findChildViewById(rootView, id);
      if (pbCardView == null) {
        break missingId;
      }

      // This id and the next two come from the com.lanleza.iqdriverMobility R class; divider and
      // pb_cardView come from this module's R.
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

      return new ProgressBarBinding((ConstraintLayout) rootView, divider, pbBgView, pbCardView,
          pbDescription, pbProgressBar, pbTitle);
    }
    // id holds the last value assigned before the break, so the message names the first absent
    // view in check order. For example, it reports pb_cardView if divider was found but the card
    // was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
