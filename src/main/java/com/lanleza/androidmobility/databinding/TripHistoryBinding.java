/*
 * Exposes the trip_history layout's child views as typed fields: two LinearLayouts, two TextViews,
 * an ImageView, a ProgressBar and a WebView. Inflating routes through bind, which resolves the
 * seven children one after another and stops at the first absent id, reporting it by resource name
 * in a NullPointerException. All seven lookups must succeed before the constructor runs, so a
 * returned binding never holds a null field.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class TripHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout tripHistoryBack;

  /**
   * Carries a 1 suffix because its id, trip_history_Back, differs from trip_history_back only in
   * letter case; they are separate R.id fields, one bound as a LinearLayout and this one as a
   * TextView.
   */
  @NonNull
  public final TextView tripHistoryBack1;

  @NonNull
  public final ImageView tripHistoryImgbuttonBack;

  @NonNull
  public final LinearLayout tripHistoryLoadingLayout;

  @NonNull
  public final ProgressBar tripHistoryProgressBar;

  @NonNull
  public final TextView tripHistoryTV;

  @NonNull
  public final WebView tripHistoryWebview;

  private TripHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout tripHistoryBack, @NonNull TextView tripHistoryBack1,
      @NonNull ImageView tripHistoryImgbuttonBack, @NonNull LinearLayout tripHistoryLoadingLayout,
      @NonNull ProgressBar tripHistoryProgressBar, @NonNull TextView tripHistoryTV,
      @NonNull WebView tripHistoryWebview) {
    this.rootView = rootView;
    this.tripHistoryBack = tripHistoryBack;
    this.tripHistoryBack1 = tripHistoryBack1;
    this.tripHistoryImgbuttonBack = tripHistoryImgbuttonBack;
    this.tripHistoryLoadingLayout = tripHistoryLoadingLayout;
    this.tripHistoryProgressBar = tripHistoryProgressBar;
    this.tripHistoryTV = tripHistoryTV;
    this.tripHistoryWebview = tripHistoryWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, supplies layout params only; attachment happens in the next step, so the
    // root passed to bind is the layout's own ConstraintLayout.
    View root = inflater.inflate(R.layout.trip_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripHistoryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still
    // holding the value that failed. For example, if trip_history_TV is missing, the first five
    // lookups pass, id is left at trip_history_TV, and the message names that resource.
    missingId: {
      id = R.id.trip_history_back;
      LinearLayout tripHistoryBack = ViewBindings.findChildViewById(rootView, id);
      if (tripHistoryBack == null) {
        break missingId;
      }

      id = R.id.trip_history_Back;
      TextView tripHistoryBack1 = ViewBindings.findChildViewById(rootView, id);
      if (tripHistoryBack1 == null) {
        break missingId;
      }

      id = R.id.trip_history_imgbutton_Back;
      ImageView tripHistoryImgbuttonBack = ViewBindings.findChildViewById(rootView, id);
      if (tripHistoryImgbuttonBack == null) {
        break missingId;
      }

      // Only this id is read from com.lanleza.iqdriverMobility.R, and matching uses its int value
      // alone.
      id = com.lanleza.iqdriverMobility.R.id.trip_history_LoadingLayout;
      LinearLayout tripHistoryLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (tripHistoryLoadingLayout == null) {
        break missingId;
      }

      id = R.id.trip_history_ProgressBar;
      ProgressBar tripHistoryProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (tripHistoryProgressBar == null) {
        break missingId;
      }

      id = R.id.trip_history_TV;
      TextView tripHistoryTV = ViewBindings.findChildViewById(rootView, id);
      if (tripHistoryTV == null) {
        break missingId;
      }

      id = R.id.trip_history_webview;
      WebView tripHistoryWebview = ViewBindings.findChildViewById(rootView, id);
      if (tripHistoryWebview == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new TripHistoryBinding((ConstraintLayout) rootView, tripHistoryBack, tripHistoryBack1,
          tripHistoryImgbuttonBack, tripHistoryLoadingLayout, tripHistoryProgressBar,
          tripHistoryTV, tripHistoryWebview);
    }
    // getResourceName turns the failed int id back into its package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
