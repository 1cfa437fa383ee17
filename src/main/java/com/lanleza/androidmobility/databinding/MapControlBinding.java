/*
 * Binds the map_control layout: a RelativeLayout root holding a TouchableMapView and three
 * ImageButtons. inflate() creates the tree, and bind() resolves each child by id in a fixed order
 * before it builds the holder. The first absent child aborts bind() with a NullPointerException
 * that names that id.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.map.TouchableMapView;

public final class MapControlBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton hideMap;

  /**
   * Declared as TouchableMapView, so the view under R.id.mapContainer must be that class or a
   * subclass of it. findChildViewById takes its return type from this target, so a view of any
   * other class fails the assignment in bind() with ClassCastException.
   */
  @NonNull
  public final TouchableMapView mapContainer;

  @NonNull
  public final RelativeLayout mapContainerRL;

  @NonNull
  public final ImageButton mapTypeToggle;

  @NonNull
  public final ImageButton navigate;

  private MapControlBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton hideMap,
      @NonNull TouchableMapView mapContainer, @NonNull RelativeLayout mapContainerRL,
      @NonNull ImageButton mapTypeToggle, @NonNull ImageButton navigate) {
    this.rootView = rootView;
    this.hideMap = hideMap;
    this.mapContainer = mapContainer;
    this.mapContainerRL = mapContainerRL;
    this.mapTypeToggle = mapTypeToggle;
    this.navigate = navigate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_control, parent, false);
    if (attachToParent) {
      // Adding happens before bind() checks the children, so a layout missing one of them is
      // already inside parent when bind() throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapControlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hideMap;
      ImageButton hideMap = ViewBindings.findChildViewById(rootView, id);
      if (hideMap == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      TouchableMapView mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // mapContainerRL is the root itself, so it and getRoot() share one object. This cast runs
      // before the last two lookups, so a root of another type throws ClassCastException even when
      // those ids are also missing.
      RelativeLayout mapContainerRL = (RelativeLayout) rootView;

      id = R.id.mapTypeToggle;
      ImageButton mapTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeToggle == null) {
        break missingId;
      }

      // This id comes from the com.lanleza.iqdriverMobility R class rather than this package's R.
      id = com.lanleza.iqdriverMobility.R.id.navigate;
      ImageButton navigate = ViewBindings.findChildViewById(rootView, id);
      if (navigate == null) {
        break missingId;
      }

      return new MapControlBinding((RelativeLayout) rootView, hideMap, mapContainer,
          mapContainerRL, mapTypeToggle, navigate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
