/*
 * Binds the dialog_trip_information layout to twenty-five typed view references: three Buttons, a
 * LinearLayout named buttonBar, seven FrameLayout separators and fourteen TextViews paired as
 * seven headers and bodies. Either inflate form inflates the layout and delegates to bind, and
 * bind may also be called on a view tree inflated by other code. bind walks the children in a
 * fixed order, stops at the first one not found and throws a NullPointerException naming its id.
 * Otherwise it returns an instance holding all twenty-five views in final fields, with the root
 * required to be a RelativeLayout.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class DialogTripInformationBinding implements ViewBinding {
  /**
   * Private; exposed only through getRoot, typed as the same RelativeLayout that bind cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCallCustomer;

  @NonNull
  public final Button btnCallPuPhone;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final LinearLayout buttonBar;

  @NonNull
  public final TextView customerDetailsBody;

  @NonNull
  public final TextView customerDetailsHeader;

  @NonNull
  public final TextView driverNotesBody;

  @NonNull
  public final TextView driverNotesHeader;

  @NonNull
  public final TextView insPhoneBody;

  @NonNull
  public final TextView insPhoneHeader;

  @NonNull
  public final TextView losClientBody;

  @NonNull
  public final TextView losClientHeader;

  @NonNull
  public final TextView losInsuranceBody;

  @NonNull
  public final TextView losInsuranceHeader;

  @NonNull
  public final FrameLayout separator;

  @NonNull
  public final FrameLayout separator12;

  @NonNull
  public final FrameLayout separator13;

  @NonNull
  public final FrameLayout separator2;

  @NonNull
  public final FrameLayout separator3;

  @NonNull
  public final FrameLayout separator5;

  @NonNull
  public final FrameLayout separator6;

  @NonNull
  public final TextView tripDetailsBody;

  @NonNull
  public final TextView tripDetailsHeader;

  @NonNull
  public final TextView tripRemarkBody;

  @NonNull
  public final TextView tripRemarkHeader;

  private DialogTripInformationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCallCustomer, @NonNull Button btnCallPuPhone, @NonNull Button btnClose,
      @NonNull LinearLayout buttonBar, @NonNull TextView customerDetailsBody,
      @NonNull TextView customerDetailsHeader, @NonNull TextView driverNotesBody,
      @NonNull TextView driverNotesHeader, @NonNull TextView insPhoneBody,
      @NonNull TextView insPhoneHeader, @NonNull TextView losClientBody,
      @NonNull TextView losClientHeader, @NonNull TextView losInsuranceBody,
      @NonNull TextView losInsuranceHeader, @NonNull FrameLayout separator,
      @NonNull FrameLayout separator12, @NonNull FrameLayout separator13,
      @NonNull FrameLayout separator2, @NonNull FrameLayout separator3,
      @NonNull FrameLayout separator5, @NonNull FrameLayout separator6,
      @NonNull TextView tripDetailsBody, @NonNull TextView tripDetailsHeader,
      @NonNull TextView tripRemarkBody, @NonNull TextView tripRemarkHeader) {
    this.rootView = rootView;
    this.btnCallCustomer = btnCallCustomer;
    this.btnCallPuPhone = btnCallPuPhone;
    this.btnClose = btnClose;
    this.buttonBar = buttonBar;
    this.customerDetailsBody = customerDetailsBody;
    this.customerDetailsHeader = customerDetailsHeader;
    this.driverNotesBody = driverNotesBody;
    this.driverNotesHeader = driverNotesHeader;
    this.insPhoneBody = insPhoneBody;
    this.insPhoneHeader = insPhoneHeader;
    this.losClientBody = losClientBody;
    this.losClientHeader = losClientHeader;
    this.losInsuranceBody = losInsuranceBody;
    this.losInsuranceHeader = losInsuranceHeader;
    this.separator = separator;
    this.separator12 = separator12;
    this.separator13 = separator13;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.separator5 = separator5;
    this.separator6 = separator6;
    this.tripDetailsBody = tripDetailsBody;
    this.tripDetailsHeader = tripDetailsHeader;
    this.tripRemarkBody = tripRemarkBody;
    this.tripRemarkHeader = tripRemarkHeader;
  }

  /**
   * Narrows the View return type of ViewBinding to RelativeLayout, the same object bind cast at
   * construction.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTripInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, giving a detached root with no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTripInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even with a parent, so the inflater only derives the root's layout
    // parameters from parent. Attaching happens in the next step, and when attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_trip_information, parent, false);
    if (attachToParent) {
      // addView uses the layout parameters that the inflater built from parent, because parent was
      // passed to inflate above.
      parent.addView(root);
    }
    // bind runs after attaching, so if a lookup fails the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogTripInformationBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    // Each lookup assigns id before searching, so at any break id names exactly the view that came
    // back null. The label lets one exit path serve all twenty-five checks.
    missingId: {
      // Every button and every _body id is read from com.lanleza.iqdriverMobility.R, while
      // buttonBar, the headers and the separators use this package's R. Lookup matches the integer
      // value only.
      id = com.lanleza.iqdriverMobility.R.id.btnCallCustomer;
      Button btnCallCustomer = ViewBindings.findChildViewById(rootView, id);
      if (btnCallCustomer == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btnCallPuPhone;
      Button btnCallPuPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnCallPuPhone == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The three buttons are looked up before buttonBar, so a layout lacking both a button and
      // buttonBar reports the button.
      id = R.id.buttonBar;
      LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonBar == null) {
        break missingId;
      }

      // Each header and its body are checked separately, and the body comes first. A layout with a
      // header but no body reports the body id, for example customerDetails_body, before its
      // header is ever tried.
      id = com.lanleza.iqdriverMobility.R.id.customerDetails_body;
      TextView customerDetailsBody = ViewBindings.findChildViewById(rootView, id);
      if (customerDetailsBody == null) {
        break missingId;
      }

      id = R.id.customerDetails_header;
      TextView customerDetailsHeader = ViewBindings.findChildViewById(rootView, id);
      if (customerDetailsHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.driverNotes_body;
      TextView driverNotesBody = ViewBindings.findChildViewById(rootView, id);
      if (driverNotesBody == null) {
        break missingId;
      }

      id = R.id.driverNotes_header;
      TextView driverNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (driverNotesHeader == null) {
        break missingId;
      }

      // The insPhone pair and the two los pairs keep the same body-then-header order.
      id = com.lanleza.iqdriverMobility.R.id.insPhone_body;
      TextView insPhoneBody = ViewBindings.findChildViewById(rootView, id);
      if (insPhoneBody == null) {
        break missingId;
      }

      id = R.id.insPhone_header;
      TextView insPhoneHeader = ViewBindings.findChildViewById(rootView, id);
      if (insPhoneHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.losClient_body;
      TextView losClientBody = ViewBindings.findChildViewById(rootView, id);
      if (losClientBody == null) {
        break missingId;
      }

      id = R.id.losClient_header;
      TextView losClientHeader = ViewBindings.findChildViewById(rootView, id);
      if (losClientHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.losInsurance_body;
      TextView losInsuranceBody = ViewBindings.findChildViewById(rootView, id);
      if (losInsuranceBody == null) {
        break missingId;
      }

      id = R.id.losInsurance_header;
      TextView losInsuranceHeader = ViewBindings.findChildViewById(rootView, id);
      if (losInsuranceHeader == null) {
        break missingId;
      }

      // The seven separators follow the first five header and body pairs. Their ids are checked in
      // the order separator, 12, 13, 2, 3, 5, 6, which decides which one an error names when
      // several are absent.
      id = R.id.separator;
      FrameLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator12;
      FrameLayout separator12 = ViewBindings.findChildViewById(rootView, id);
      if (separator12 == null) {
        break missingId;
      }

      id = R.id.separator13;
      FrameLayout separator13 = ViewBindings.findChildViewById(rootView, id);
      if (separator13 == null) {
        break missingId;
      }

      id = R.id.separator2;
      FrameLayout separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.separator3;
      FrameLayout separator3 = ViewBindings.findChildViewById(rootView, id);
      if (separator3 == null) {
        break missingId;
      }

      id = R.id.separator5;
      FrameLayout separator5 = ViewBindings.findChildViewById(rootView, id);
      if (separator5 == null) {
        break missingId;
      }

      id = R.id.separator6;
      FrameLayout separator6 = ViewBindings.findChildViewById(rootView, id);
      if (separator6 == null) {
        break missingId;
      }

      // The tripDetails and tripRemark pairs come after the separators, so they are reached only
      // when all seven separators exist.
      id = com.lanleza.iqdriverMobility.R.id.tripDetails_body;
      TextView tripDetailsBody = ViewBindings.findChildViewById(rootView, id);
      if (tripDetailsBody == null) {
        break missingId;
      }

      id = R.id.tripDetails_header;
      TextView tripDetailsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tripDetailsHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tripRemark_body;
      TextView tripRemarkBody = ViewBindings.findChildViewById(rootView, id);
      if (tripRemarkBody == null) {
        break missingId;
      }

      id = R.id.tripRemark_header;
      TextView tripRemarkHeader = ViewBindings.findChildViewById(rootView, id);
      if (tripRemarkHeader == null) {
        break missingId;
      }

      // The cast to RelativeLayout is the last step; a root of another type passes every lookup
      // and then throws ClassCastException.
      return new DialogTripInformationBinding((RelativeLayout) rootView, btnCallCustomer,
          btnCallPuPhone, btnClose, buttonBar, customerDetailsBody, customerDetailsHeader,
          driverNotesBody, driverNotesHeader, insPhoneBody, insPhoneHeader, losClientBody,
          losClientHeader, losInsuranceBody, losInsuranceHeader, separator, separator12, separator13,
          separator2, separator3, separator5, separator6, tripDetailsBody, tripDetailsHeader,
          tripRemarkBody, tripRemarkHeader);
    }
    // Reached only by break. For example, if everything up to separator5 is found and separator6
    // is absent, id equals R.id.separator6 and the message ends with its resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns null for an incomplete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
