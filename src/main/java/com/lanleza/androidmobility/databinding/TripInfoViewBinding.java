/*
 * Turns the trip_info_view layout into one object holding 26 typed child views: twelve TextViews,
 * three AutoExpandTextViews, three Buttons, four ImageViews, two Spaces, a MapControl and a
 * RecyclerView. Either inflate overload builds the tree and calls bind, which resolves the
 * children in the order of their field names and aborts on the first one it cannot find. The
 * private constructor runs only when every lookup has succeeded, so a returned binding has no null
 * fields.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.map.MapControl;
import com.lanleza.androidmobility.views.AutoExpandTextView;

public final class TripInfoViewBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; bind casts the inflated root to LinearLayout, so the layout
   * must have a LinearLayout at its top.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bracketLeft;

  @NonNull
  public final TextView bracketRight;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnExpandStops;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final ImageView imgviewDropoff;

  @NonNull
  public final ImageView imgviewInformation;

  @NonNull
  public final ImageView imgviewPickup;

  /**
   * findChildViewById returns a generic type, so the cast to MapControl happens at the assignment
   * in bind; a view with this id of any other class fails there with ClassCastException, and the
   * same holds for every field.
   */
  @NonNull
  public final MapControl mapContainerRL;

  @NonNull
  public final ImageView navigatetoImg;

  @NonNull
  public final Space priceSpace;

  /**
   * The binding only stores this RecyclerView; it sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView rvTripstopcomponentList;

  @NonNull
  public final Space spaceCtx;

  @NonNull
  public final TextView txtCarrier;

  @NonNull
  public final TextView txtCollect;

  @NonNull
  public final TextView txtCurrency;

  /**
   * Three fields use the app's AutoExpandTextView, so the layout must declare that class for these
   * ids; a plain TextView there would fail the assignment in bind.
   */
  @NonNull
  public final AutoExpandTextView txtCustomerName;

  @NonNull
  public final TextView txtDoTime;

  @NonNull
  public final AutoExpandTextView txtEndAddress;

  @NonNull
  public final TextView txtExtras;

  @NonNull
  public final TextView txtNumStops;

  @NonNull
  public final TextView txtPuTime;

  @NonNull
  public final AutoExpandTextView txtStartAddress;

  @NonNull
  public final TextView txtStops;

  @NonNull
  public final TextView txtTolls;

  @NonNull
  public final TextView txtTripCost;

  /**
   * Takes the root plus all 26 children in the same order that bind passes them. Many parameters
   * share a type, so reordering here or in the call still compiles but swaps views; for example,
   * txtDoTime and txtPuTime could be exchanged silently.
   */
  private TripInfoViewBinding(@NonNull LinearLayout rootView, @NonNull TextView bracketLeft,
      @NonNull TextView bracketRight, @NonNull Button btnCancel, @NonNull Button btnExpandStops,
      @NonNull Button btnStart, @NonNull ImageView imgviewDropoff,
      @NonNull ImageView imgviewInformation, @NonNull ImageView imgviewPickup,
      @NonNull MapControl mapContainerRL, @NonNull ImageView navigatetoImg,
      @NonNull Space priceSpace, @NonNull RecyclerView rvTripstopcomponentList,
      @NonNull Space spaceCtx, @NonNull TextView txtCarrier, @NonNull TextView txtCollect,
      @NonNull TextView txtCurrency, @NonNull AutoExpandTextView txtCustomerName,
      @NonNull TextView txtDoTime, @NonNull AutoExpandTextView txtEndAddress,
      @NonNull TextView txtExtras, @NonNull TextView txtNumStops, @NonNull TextView txtPuTime,
      @NonNull AutoExpandTextView txtStartAddress, @NonNull TextView txtStops,
      @NonNull TextView txtTolls, @NonNull TextView txtTripCost) {
    this.rootView = rootView;
    this.bracketLeft = bracketLeft;
    this.bracketRight = bracketRight;
    this.btnCancel = btnCancel;
    this.btnExpandStops = btnExpandStops;
    this.btnStart = btnStart;
    this.imgviewDropoff = imgviewDropoff;
    this.imgviewInformation = imgviewInformation;
    this.imgviewPickup = imgviewPickup;
    this.mapContainerRL = mapContainerRL;
    this.navigatetoImg = navigatetoImg;
    this.priceSpace = priceSpace;
    this.rvTripstopcomponentList = rvTripstopcomponentList;
    this.spaceCtx = spaceCtx;
    this.txtCarrier = txtCarrier;
    this.txtCollect = txtCollect;
    this.txtCurrency = txtCurrency;
    this.txtCustomerName = txtCustomerName;
    this.txtDoTime = txtDoTime;
    this.txtEndAddress = txtEndAddress;
    this.txtExtras = txtExtras;
    this.txtNumStops = txtNumStops;
    this.txtPuTime = txtPuTime;
    this.txtStartAddress = txtStartAddress;
    this.txtStops = txtStops;
    this.txtTolls = txtTolls;
    this.txtTripCost = txtTripCost;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only lends layout params; the root is attached in the next step, so bind
    // always receives the LinearLayout itself.
    View root = inflater.inflate(R.layout.trip_info_view, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripInfoViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run in sequence and break out at the first null. For example, if only txt_extras is
    // absent, nineteen lookups succeed, the twentieth fails with id left at txt_extras, and the
    // last six never run.
    missingId: {
      id = R.id.bracket_left;
      TextView bracketLeft = ViewBindings.findChildViewById(rootView, id);
      if (bracketLeft == null) {
        break missingId;
      }

      id = R.id.bracket_right;
      TextView bracketRight = ViewBindings.findChildViewById(rootView, id);
      if (bracketRight == null) {
        break missingId;
      }

      // Id names mix letter case (btn_Cancel beside btn_expandStops); R.id fields are
      // case-sensitive, so each must match the layout's id exactly.
      id = R.id.btn_Cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_expandStops;
      Button btnExpandStops = ViewBindings.findChildViewById(rootView, id);
      if (btnExpandStops == null) {
        break missingId;
      }

      id = R.id.btn_Start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.imgview_dropoff;
      ImageView imgviewDropoff = ViewBindings.findChildViewById(rootView, id);
      if (imgviewDropoff == null) {
        break missingId;
      }

      id = R.id.imgview_information;
      ImageView imgviewInformation = ViewBindings.findChildViewById(rootView, id);
      if (imgviewInformation == null) {
        break missingId;
      }

      id = R.id.imgview_pickup;
      ImageView imgviewPickup = ViewBindings.findChildViewById(rootView, id);
      if (imgviewPickup == null) {
        break missingId;
      }

      id = R.id.mapContainerRL;
      MapControl mapContainerRL = ViewBindings.findChildViewById(rootView, id);
      if (mapContainerRL == null) {
        break missingId;
      }

      id = R.id.navigateto_img;
      ImageView navigatetoImg = ViewBindings.findChildViewById(rootView, id);
      if (navigatetoImg == null) {
        break missingId;
      }

      // The Spaces are required like every other child, so removing priceSpace or space_ctx from
      // the layout makes bind throw naming that id.
      id = R.id.priceSpace;
      Space priceSpace = ViewBindings.findChildViewById(rootView, id);
      if (priceSpace == null) {
        break missingId;
      }

      id = R.id.rv_tripstopcomponent_list;
      RecyclerView rvTripstopcomponentList = ViewBindings.findChildViewById(rootView, id);
      if (rvTripstopcomponentList == null) {
        break missingId;
      }

      id = R.id.space_ctx;
      Space spaceCtx = ViewBindings.findChildViewById(rootView, id);
      if (spaceCtx == null) {
        break missingId;
      }

      id = R.id.txt_carrier;
      TextView txtCarrier = ViewBindings.findChildViewById(rootView, id);
      if (txtCarrier == null) {
        break missingId;
      }

      id = R.id.txt_collect;
      TextView txtCollect = ViewBindings.findChildViewById(rootView, id);
      if (txtCollect == null) {
        break missingId;
      }

      id = R.id.txt_currency;
      TextView txtCurrency = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrency == null) {
        break missingId;
      }

      id = R.id.txt_customerName;
      AutoExpandTextView txtCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (txtCustomerName == null) {
        break missingId;
      }

      id = R.id.txt_doTime;
      TextView txtDoTime = ViewBindings.findChildViewById(rootView, id);
      if (txtDoTime == null) {
        break missingId;
      }

      id = R.id.txt_endAddress;
      AutoExpandTextView txtEndAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtEndAddress == null) {
        break missingId;
      }

      id = R.id.txt_extras;
      TextView txtExtras = ViewBindings.findChildViewById(rootView, id);
      if (txtExtras == null) {
        break missingId;
      }

      id = R.id.txt_numStops;
      TextView txtNumStops = ViewBindings.findChildViewById(rootView, id);
      if (txtNumStops == null) {
        break missingId;
      }

      id = R.id.txt_puTime;
      TextView txtPuTime = ViewBindings.findChildViewById(rootView, id);
      if (txtPuTime == null) {
        break missingId;
      }

      id = R.id.txt_startAddress;
      AutoExpandTextView txtStartAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtStartAddress == null) {
        break missingId;
      }

      id = R.id.txt_stops;
      TextView txtStops = ViewBindings.findChildViewById(rootView, id);
      if (txtStops == null) {
        break missingId;
      }

      id = R.id.txt_tolls;
      TextView txtTolls = ViewBindings.findChildViewById(rootView, id);
      if (txtTolls == null) {
        break missingId;
      }

      id = R.id.txt_tripCost;
      TextView txtTripCost = ViewBindings.findChildViewById(rootView, id);
      if (txtTripCost == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameters, and the root cast throws
      // ClassCastException if the layout's top view is not a LinearLayout.
      return new TripInfoViewBinding((LinearLayout) rootView, bracketLeft, bracketRight, btnCancel,
          btnExpandStops, btnStart, imgviewDropoff, imgviewInformation, imgviewPickup,
          mapContainerRL, navigatetoImg, priceSpace, rvTripstopcomponentList, spaceCtx, txtCarrier,
          txtCollect, txtCurrency, txtCustomerName, txtDoTime, txtEndAddress, txtExtras, txtNumStops,
          txtPuTime, txtStartAddress, txtStops, txtTolls, txtTripCost);
    }
    // Maps the failed int id back to its full resource name, for example one ending in
    // id/txt_tolls, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
