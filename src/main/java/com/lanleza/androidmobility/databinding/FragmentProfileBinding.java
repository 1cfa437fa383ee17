/*
 * Binds the fragment_profile layout, whose FrameLayout root holds a loading layout, a text view, a
 * web view and a progress bar. inflate creates the view tree and passes its root to bind, which
 * resolves the four children by id and builds the binding only when all are present.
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

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * The FrameLayout bind received; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout profileLoadingLayout;

  @NonNull
  public final TextView profileTV;

  @NonNull
  public final WebView profileWebView;

  @NonNull
  public final ProgressBar profilesProgressBar;

  /**
   * Private, reached only from bind with all four views found.
   */
  private FragmentProfileBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout profileLoadingLayout, @NonNull TextView profileTV,
      @NonNull WebView profileWebView, @NonNull ProgressBar profilesProgressBar) {
    this.rootView = rootView;
    this.profileLoadingLayout = profileLoadingLayout;
    this.profileTV = profileTV;
    this.profileWebView = profileWebView;
    this.profilesProgressBar = profilesProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new view detached, with no parent to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the returned view the layout's own root; parent, when present,
    // still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order is loading layout, text view, web view, progress bar; id is set before each search, so
    // a break leaves it on the first view missing.
    missingId: {
      id = R.id.profileLoadingLayout;
      LinearLayout profileLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLoadingLayout == null) {
        break missingId;
      }

      id = R.id.profileTV;
      TextView profileTV = ViewBindings.findChildViewById(rootView, id);
      if (profileTV == null) {
        break missingId;
      }

      id = R.id.profileWebView;
      WebView profileWebView = ViewBindings.findChildViewById(rootView, id);
      if (profileWebView == null) {
        break missingId;
      }

      id = R.id.profilesProgressBar;
      ProgressBar profilesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (profilesProgressBar == null) {
        break missingId;
      }

      return new FragmentProfileBinding((FrameLayout) rootView, profileLoadingLayout, profileTV,
          profileWebView, profilesProgressBar);
    }
    // Looks up the name of that id so the exception says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
