/*
 * Wraps the tasks_list_item layout, a LinearLayout root holding one TripInfoView. inflate builds
 * the tree and passes its root to bind, which finds the info child and returns a binding, or
 * throws with the id's resource name if it is absent.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.views.TripInfoView;

public final class TasksListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TripInfoView info;

  private TasksListItemBinding(@NonNull LinearLayout rootView, @NonNull TripInfoView info) {
    this.rootView = rootView;
    this.info = info;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TasksListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TasksListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tasks_list_item, parent, false);
    // With attachToParent true, parent must be non-null; the inflate call above used it only for
    // layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TasksListItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The id is read from androidx.media.R, and the lookup compares int values only, so the
      // layout's info view must carry that value for bind to succeed.
      id = androidx.media.R.id.info;
      TripInfoView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new TasksListItemBinding((LinearLayout) rootView, info);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
