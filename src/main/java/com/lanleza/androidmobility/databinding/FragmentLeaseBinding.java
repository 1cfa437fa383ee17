/*
 * Binds the fragment_lease layout, holding references to its loading layout, progress bar, text
 * view and web view under a FrameLayout root. inflate builds the tree and passes the root to bind,
 * which requires all four children and throws on the first missing one.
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

public final class FragmentLeaseBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; bind casts it to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout leaseLoadingLayout;

  @NonNull
  public final ProgressBar leaseProgressBar;

  @NonNull
  public final TextView leaseTV;

  @NonNull
  public final WebView leaseWebView;

  /**
   * Called only from bind once every lookup has succeeded.
   */
  private FragmentLeaseBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout leaseLoadingLayout, @NonNull ProgressBar leaseProgressBar,
      @NonNull TextView leaseTV, @NonNull WebView leaseWebView) {
    this.rootView = rootView;
    this.leaseLoadingLayout = leaseLoadingLayout;
    this.leaseProgressBar = leaseProgressBar;
    this.leaseTV = leaseTV;
    this.leaseWebView = leaseWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLeaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLeaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the new root rather than the parent, while a given
    // parent still sets layout params.
    View root = inflater.inflate(R.layout.fragment_lease, parent, false);
    if (attachToParent) {
      // parent cannot be null when attaching, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLeaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Children are checked loading layout, progress bar, text view, web view; a null breaks out
    // with id still naming that view.
    missingId: {
      id = R.id.leaseLoadingLayout;
      LinearLayout leaseLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (leaseLoadingLayout == null) {
        break missingId;
      }

      id = R.id.leaseProgressBar;
      ProgressBar leaseProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (leaseProgressBar == null) {
        break missingId;
      }

      id = R.id.leaseTV;
      TextView leaseTV = ViewBindings.findChildViewById(rootView, id);
      if (leaseTV == null) {
        break missingId;
      }

      id = R.id.leaseWebView;
      WebView leaseWebView = ViewBindings.findChildViewById(rootView, id);
      if (leaseWebView == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a FrameLayout.
      return new FragmentLeaseBinding((FrameLayout) rootView, leaseLoadingLayout, leaseProgressBar,
          leaseTV, leaseWebView);
    }
    // Resolves the id to a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
