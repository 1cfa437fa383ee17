/*
 * Binds the dialog_trip_cost layout to seventeen typed view references: three LinearLayout groups,
 * one close Button, three FrameLayout separators and ten TextViews. Both inflate overloads inflate
 * the layout and pass the root to bind, which is also the entry point for a view tree inflated
 * elsewhere. bind checks the children one at a time in a fixed order and throws a
 * NullPointerException naming the first absent id. Otherwise it builds an instance whose fields
 * are final and never reassigned.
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

public final class DialogTripCostBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns it as RelativeLayout rather than
   * as a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout blackCarFundLayout;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final LinearLayout salesTaxLayout;

  @NonNull
  public final FrameLayout separator;

  @NonNull
  public final FrameLayout separator2;

  @NonNull
  public final FrameLayout separator3;

  @NonNull
  public final LinearLayout tripCostLayout;

  @NonNull
  public final TextView tripDetailsHeader;

  @NonNull
  public final TextView tvBlackCarFund;

  @NonNull
  public final TextView tvCollectMoney;

  @NonNull
  public final TextView tvCongestion;

  @NonNull
  public final TextView tvExtras;

  @NonNull
  public final TextView tvFare;

  @NonNull
  public final TextView tvSalesTax;

  @NonNull
  public final TextView tvTolls;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTotalLabel;

  /**
   * Private constructor whose only caller is bind, after every one of the seventeen views was
   * found, so no field is ever null.
   */
  private DialogTripCostBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout blackCarFundLayout, @NonNull Button closeButton,
      @NonNull LinearLayout salesTaxLayout, @NonNull FrameLayout separator,
      @NonNull FrameLayout separator2, @NonNull FrameLayout separator3,
      @NonNull LinearLayout tripCostLayout, @NonNull TextView tripDetailsHeader,
      @NonNull TextView tvBlackCarFund, @NonNull TextView tvCollectMoney,
      @NonNull TextView tvCongestion, @NonNull TextView tvExtras, @NonNull TextView tvFare,
      @NonNull TextView tvSalesTax, @NonNull TextView tvTolls, @NonNull TextView tvTotal,
      @NonNull TextView tvTotalLabel) {
    this.rootView = rootView;
    this.blackCarFundLayout = blackCarFundLayout;
    this.closeButton = closeButton;
    this.salesTaxLayout = salesTaxLayout;
    this.separator = separator;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.tripCostLayout = tripCostLayout;
    this.tripDetailsHeader = tripDetailsHeader;
    this.tvBlackCarFund = tvBlackCarFund;
    this.tvCollectMoney = tvCollectMoney;
    this.tvCongestion = tvCongestion;
    this.tvExtras = tvExtras;
    this.tvFare = tvFare;
    this.tvSalesTax = tvSalesTax;
    this.tvTolls = tvTolls;
    this.tvTotal = tvTotal;
    this.tvTotalLabel = tvTotalLabel;
  }

  /**
   * Narrows the View return type of ViewBinding to RelativeLayout, so callers get RelativeLayout
   * methods without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTripCostBinding inflate(@NonNull LayoutInflater inflater) {
    // One-argument form: there is no parent, so the root is neither attached nor given layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTripCostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters here, since attachToRoot is false. The
    // addView below does the attaching, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_trip_cost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The returned binding wraps the same root that was just inflated, whether or not it was
    // attached.
    return bind(root);
  }

  @NonNull
  public static DialogTripCostBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    missingId: {
      // Lookups run in field order. Changing that order changes which id an error reports when
      // several views are absent, but not the result when all of them exist.
      id = R.id.black_car_fund_layout;
      LinearLayout blackCarFundLayout = ViewBindings.findChildViewById(rootView, id);
      if (blackCarFundLayout == null) {
        break missingId;
      }

      // This id and all the tv_ ids except tv_total_label come from com.lanleza.iqdriverMobility.R.
      // Lookup matches only the integer value, so each must equal the id used in the layout.
      id = com.lanleza.iqdriverMobility.R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      // A null here stops all later lookups, so none of the tv_ views are searched for.
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.sales_tax_layout;
      LinearLayout salesTaxLayout = ViewBindings.findChildViewById(rootView, id);
      if (salesTaxLayout == null) {
        break missingId;
      }

      id = R.id.separator;
      FrameLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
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

      id = R.id.trip_cost_layout;
      LinearLayout tripCostLayout = ViewBindings.findChildViewById(rootView, id);
      if (tripCostLayout == null) {
        break missingId;
      }

      id = R.id.tripDetails_header;
      TextView tripDetailsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tripDetailsHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_black_car_fund;
      TextView tvBlackCarFund = ViewBindings.findChildViewById(rootView, id);
      if (tvBlackCarFund == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_collect_money;
      TextView tvCollectMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvCollectMoney == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_congestion;
      TextView tvCongestion = ViewBindings.findChildViewById(rootView, id);
      if (tvCongestion == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_extras;
      TextView tvExtras = ViewBindings.findChildViewById(rootView, id);
      if (tvExtras == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_fare;
      TextView tvFare = ViewBindings.findChildViewById(rootView, id);
      if (tvFare == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_sales_tax;
      TextView tvSalesTax = ViewBindings.findChildViewById(rootView, id);
      if (tvSalesTax == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_tolls;
      TextView tvTolls = ViewBindings.findChildViewById(rootView, id);
      if (tvTolls == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.tv_total;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.tv_total_label;
      TextView tvTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalLabel == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a RelativeLayout; a different root type
      // throws ClassCastException even after all children were found.
      return new DialogTripCostBinding((RelativeLayout) rootView, blackCarFundLayout, closeButton,
          salesTaxLayout, separator, separator2, separator3, tripCostLayout, tripDetailsHeader,
          tvBlackCarFund, tvCollectMoney, tvCongestion, tvExtras, tvFare, tvSalesTax, tvTolls,
          tvTotal, tvTotalLabel);
    }
    // Only reached via break, with id left at the failed lookup. For example, if every view up to
    // tv_fare exists and tv_fare does not, id equals com.lanleza.iqdriverMobility.R.id.tv_fare.
    // The message then ends with that id's resource name, in the package:type/entry form that
    // getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning keeps the @NonNull return of bind true on every path that
    // returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
