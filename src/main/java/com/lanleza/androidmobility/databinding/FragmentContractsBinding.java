/*
 * Binds the fragment_contracts layout, a FrameLayout root holding a loading layout, a progress
 * bar, a text view and a web view. inflate builds the tree and hands its root to bind. bind looks
 * up the four children by id in that order and builds the binding only when all are found;
 * otherwise it throws with the first missing view's name.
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

public final class FragmentContractsBinding implements ViewBinding {
  /**
   * Root view bound, already cast to FrameLayout by bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contractsLoadingLayout;

  @NonNull
  public final ProgressBar contractsProgressBar;

  @NonNull
  public final TextView contractsTV;

  @NonNull
  public final WebView contractsWebView;

  /**
   * Reached only through bind, so every field it receives is non-null.
   */
  private FragmentContractsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contractsLoadingLayout, @NonNull ProgressBar contractsProgressBar,
      @NonNull TextView contractsTV, @NonNull WebView contractsWebView) {
    this.rootView = rootView;
    this.contractsLoadingLayout = contractsLoadingLayout;
    this.contractsProgressBar = contractsProgressBar;
    this.contractsTV = contractsTV;
    this.contractsWebView = contractsWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContractsBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContractsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so this returns the inflated root itself; the parent, if any, is used only
    // for layout params.
    View root = inflater.inflate(R.layout.fragment_contracts, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContractsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each search, so after a break it identifies the view that was not
    // found.
    missingId: {
      id = R.id.contractsLoadingLayout;
      LinearLayout contractsLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (contractsLoadingLayout == null) {
        break missingId;
      }

      id = R.id.contractsProgressBar;
      ProgressBar contractsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (contractsProgressBar == null) {
        break missingId;
      }

      id = R.id.contractsTV;
      TextView contractsTV = ViewBindings.findChildViewById(rootView, id);
      if (contractsTV == null) {
        break missingId;
      }

      id = R.id.contractsWebView;
      WebView contractsWebView = ViewBindings.findChildViewById(rootView, id);
      if (contractsWebView == null) {
        break missingId;
      }

      return new FragmentContractsBinding((FrameLayout) rootView, contractsLoadingLayout,
          contractsProgressBar, contractsTV, contractsWebView);
    }
    // Resource name of the missing id, used in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
