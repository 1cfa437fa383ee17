/*
 * Wires the contact dialog layout to typed fields: a close button, a logo, a separator, three
 * LinearLayout rows and four TextViews for address, email, phone and site. inflate creates the
 * view tree and hands it to bind. bind resolves ten ids in order under the RelativeLayout root and
 * either returns the binding or throws with the name of the first id it could not find.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

/**
 * The type Dialog contact us binding.
 */
// CHECKSTYLE:OFF
public final class DialogContactUsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FrameLayout separator;

  @NonNull
  public final LinearLayout siteLayout;

  @NonNull
  public final LinearLayout streetLayout;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvSite;

  /**
   * Only bind calls this, passing ten views that all came from lookups that succeeded, in field
   * order.
   */
  private DialogContactUsBinding(@NonNull RelativeLayout rootView, @NonNull Button closeButton,
      @NonNull LinearLayout emailLayout, @NonNull ImageView logo, @NonNull FrameLayout separator,
      @NonNull LinearLayout siteLayout, @NonNull LinearLayout streetLayout,
      @NonNull TextView tvAddress, @NonNull TextView tvEmail, @NonNull TextView tvPhone,
      @NonNull TextView tvSite) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.emailLayout = emailLayout;
    this.logo = logo;
    this.separator = separator;
    this.siteLayout = siteLayout;
    this.streetLayout = streetLayout;
    this.tvAddress = tvAddress;
    this.tvEmail = tvEmail;
    this.tvPhone = tvPhone;
    this.tvSite = tvSite;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false keeps the returned view as the layout root, which bind
    // casts, while still applying the parent's layout parameters.
    View root = inflater.inflate(R.layout.dialog_contact_us, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContactUsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // close_button, logo and the four tv_ ids come from com.lanleza.iqdriverMobility.R. The three
      // layout ids and separator use the imported R.
      id = com.lanleza.iqdriverMobility.R.id.close_button;
      // The lookups search the root's descendants and skip the root itself, so an id set on the
      // root would come back null here.
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The separator is typed as a FrameLayout, so the view carrying this id must be one or a
      // subclass, or the assignment throws ClassCastException.
      id = R.id.separator;
      FrameLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.siteLayout;
      LinearLayout siteLayout = ViewBindings.findChildViewById(rootView, id);
      if (siteLayout == null) {
        break missingId;
      }

      id = R.id.streetLayout;
      LinearLayout streetLayout = ViewBindings.findChildViewById(rootView, id);
      if (streetLayout == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_site;
      TextView tvSite = ViewBindings.findChildViewById(rootView, id);
      if (tvSite == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new DialogContactUsBinding((RelativeLayout) rootView, closeButton, emailLayout, logo,
          separator, siteLayout, streetLayout, tvAddress, tvEmail, tvPhone, tvSite);
    }
    // If only tv_phone is missing, the eight lookups before it succeed and id holds tv_phone's
    // value. getResourceName resolves it through the root's Resources, so the message shows the
    // package and entry those resources hold for that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
