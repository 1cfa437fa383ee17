package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

/**
 * The type Cancellation reasons item binding.
 */
// CHECKSTYLE:OFF
public final class CancellationReasonsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancellationReason;

  private CancellationReasonsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancellationReason) {
    this.rootView = rootView;
    this.cancellationReason = cancellationReason;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancellationReasonsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CancellationReasonsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through addView afterwards keeps bind working on the inflated LinearLayout rather
    // than on the parent.
    View root = inflater.inflate(R.layout.cancellation_reasons_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CancellationReasonsItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // This id comes from com.lanleza.iqdriverMobility.R, not the imported R. The lookup succeeds
      // only if the inflated row holds a view with that id.
      id = com.lanleza.iqdriverMobility.R.id.cancellation_reason;
      TextView cancellationReason = ViewBindings.findChildViewById(rootView, id);
      if (cancellationReason == null) {
        break missingId;
      }

      // Throws ClassCastException if the row root is not a LinearLayout.
      return new CancellationReasonsItemBinding((LinearLayout) rootView, cancellationReason);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
