/*
 * Binds the fragment_financial layout: a FrameLayout root with a loading layout, progress bar,
 * text view and web view. inflate creates the views and defers to bind, which resolves each child
 * by id in declaration order. The first one absent ends binding with a NullPointerException naming
 * it, so no partly filled binding is ever returned.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class FragmentFinancialBinding implements ViewBinding {
  /**
   * The root passed to bind; getRoot returns this instance.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout financialsLoadingLayout;

  @NonNull
  public final ProgressBar financialsProgressBar;

  @NonNull
  public final TextView financialsTV;

  @NonNull
  public final WebView financialsWebView;

  /**
   * Private, so a binding exists only after bind has found all four children.
   */
  private FragmentFinancialBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout financialsLoadingLayout, @NonNull ProgressBar financialsProgressBar,
      @NonNull TextView financialsTV, @NonNull WebView financialsWebView) {
    this.rootView = rootView;
    this.financialsLoadingLayout = financialsLoadingLayout;
    this.financialsProgressBar = financialsProgressBar;
    this.financialsTV = financialsTV;
    this.financialsWebView = financialsWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFinancialBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFinancialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached during inflation so the layout's own root is returned; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_financial, parent, false);
    if (attachToParent) {
      // Only runs for attachToParent true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFinancialBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id first, so leaving the block by break carries the id of the missing view
    // down to the message.
    missingId: {
      id = R.id.financialsLoadingLayout;
      LinearLayout financialsLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (financialsLoadingLayout == null) {
        break missingId;
      }

      id = R.id.financialsProgressBar;
      ProgressBar financialsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (financialsProgressBar == null) {
        break missingId;
      }

      id = R.id.financialsTV;
      TextView financialsTV = ViewBindings.findChildViewById(rootView, id);
      if (financialsTV == null) {
        break missingId;
      }

      id = R.id.financialsWebView;
      WebView financialsWebView = ViewBindings.findChildViewById(rootView, id);
      if (financialsWebView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new FragmentFinancialBinding((FrameLayout) rootView, financialsLoadingLayout,
          financialsProgressBar, financialsTV, financialsWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
