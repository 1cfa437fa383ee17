/*
 * Binds the menu_header layout: a LinearLayout root with a TextView and an ImageView. inflate()
 * creates the view tree, and bind() resolves both children and wraps them.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class MenuHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final ImageView imgViewLogo;

  private MenuHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView companyName,
      @NonNull ImageView imgViewLogo) {
    this.rootView = rootView;
    this.companyName = companyName;
    this.imgViewLogo = imgViewLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_header, parent, false);
    // The tree was inflated detached, so the returned root is the layout's own LinearLayout and
    // never the parent. Passing true with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.companyName;
      TextView companyName = ViewBindings.findChildViewById(rootView, id);
      if (companyName == null) {
        break missingId;
      }

      // The layout id is imgView_logo but the field is imgViewLogo. Field names here drop
      // underscores and capitalise the next letter, so a text search for one name will not find
      // the other.
      id = R.id.imgView_logo;
      ImageView imgViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgViewLogo == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null. The root cast comes last, so a root that
      // is not a LinearLayout throws ClassCastException instead.
      return new MenuHeaderBinding((LinearLayout) rootView, companyName, imgViewLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
