/*
 * Wraps the tasklist_activity layout so callers get its refresh layout, list and spinner as typed
 * fields instead of looking them up by id. Both inflate overloads build the view tree and hand its
 * root to bind. bind looks up each required child in a fixed order and returns a binding holding
 * all three, or throws naming the first id it could not find. Fields are set once in the private
 * constructor, so each instance stays tied to the one view tree it was bound from.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class TasklistActivityBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; typed as CardView because bind casts the root to
   * that type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvTripcontainerList;

  @NonNull
  public final Spinner tripsDropDownBtn;

  private TasklistActivityBinding(@NonNull CardView rootView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView rvTripcontainerList,
      @NonNull Spinner tripsDropDownBtn) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.rvTripcontainerList = rvTripcontainerList;
    this.tripsDropDownBtn = tripsDropDownBtn;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TasklistActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TasklistActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply layout params without attaching,
    // so inflate returns the layout's own root rather than parent; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.tasklist_activity, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TasklistActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // All three ids come from com.lanleza.iqdriverMobility.R, and the lookup matches on the int
      // value alone.
      id = com.lanleza.iqdriverMobility.R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rv_tripcontainer_list;
      RecyclerView rvTripcontainerList = ViewBindings.findChildViewById(rootView, id);
      if (rvTripcontainerList == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.trips_dropDownBtn;
      Spinner tripsDropDownBtn = ViewBindings.findChildViewById(rootView, id);
      if (tripsDropDownBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a CardView.
      return new TasklistActivityBinding((CardView) rootView, refreshLayout, rvTripcontainerList,
          tripsDropDownBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
