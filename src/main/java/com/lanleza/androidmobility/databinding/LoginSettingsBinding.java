/*
 * Binds the login_settings layout. inflate() builds the view tree and passes it to bind(). bind()
 * finds two Spinners, their two LinearLayout containers and view2 under the root, then wraps them
 * with the ConstraintLayout root in one holder whose fields never change. Callers may also pass an
 * already inflated tree straight to bind(). If any view is absent, bind() throws before an
 * instance exists, so every field of a constructed binding is non-null.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class LoginSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Spinner loginCountry;

  @NonNull
  public final LinearLayout loginCountryLayout;

  @NonNull
  public final Spinner loginLanguage;

  @NonNull
  public final LinearLayout loginLanguageLayout;

  @NonNull
  public final View view2;

  private LoginSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull Spinner loginCountry,
      @NonNull LinearLayout loginCountryLayout, @NonNull Spinner loginLanguage,
      @NonNull LinearLayout loginLanguageLayout, @NonNull View view2) {
    this.rootView = rootView;
    this.loginCountry = loginCountry;
    this.loginCountryLayout = loginCountryLayout;
    this.loginLanguage = loginLanguage;
    this.loginLanguageLayout = loginLanguageLayout;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the returned root is detached and the caller must attach getRoot()
    // to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout params apply to the root. attachToRoot stays false so
    // that the inflater returns the layout's own root rather than the parent, and attaching is
    // done just below. If attachToParent is true and parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.login_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSettingsBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still holds the id of the first view that
    // was not found.
    int id;
    missingId: {
      // The loginCountry and loginLanguage ids come from the com.lanleza.iqdriverMobility R class
      // and the rest from this package's R. All five must resolve to views under rootView.
      id = com.lanleza.iqdriverMobility.R.id.loginCountry;
      Spinner loginCountry = ViewBindings.findChildViewById(rootView, id);
      if (loginCountry == null) {
        break missingId;
      }

      id = R.id.loginCountryLayout;
      LinearLayout loginCountryLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginCountryLayout == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.loginLanguage;
      Spinner loginLanguage = ViewBindings.findChildViewById(rootView, id);
      if (loginLanguage == null) {
        break missingId;
      }

      id = R.id.loginLanguageLayout;
      LinearLayout loginLanguageLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLanguageLayout == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed. A root that is not a
      // ConstraintLayout therefore throws ClassCastException rather than the missing-view error.
      return new LoginSettingsBinding((ConstraintLayout) rootView, loginCountry, loginCountryLayout,
          loginLanguage, loginLanguageLayout, view2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
