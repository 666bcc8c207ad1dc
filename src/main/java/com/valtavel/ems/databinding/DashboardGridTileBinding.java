/*
 * Binds dashboard_grid_tile: a ConstraintLayout root holding two required TextViews, header and
 * value, with the root also exposed as linearLayout7. The inflate methods inflate the layout and
 * hand its root to bind, which throws naming the first required id it cannot find.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavel.ems.R;

public final class DashboardGridTileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView header;

  @NonNull
  public final ConstraintLayout linearLayout7;

  @NonNull
  public final TextView value;

  private DashboardGridTileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView header,
      @NonNull ConstraintLayout linearLayout7, @NonNull TextView value) {
    this.rootView = rootView;
    this.header = header;
    this.linearLayout7 = linearLayout7;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardGridTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardGridTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the parent only provides layout params; attaching is done
    // by addView, and bind receives the tile's own root.
    View root = inflater.inflate(R.layout.dashboard_grid_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardGridTileBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, R.id.header);
      if (header == null) {
        break missingId;
      }

      // linearLayout7 is the root cast and needs no lookup. It is reached only once header has
      // been found, so a missing header is reported before a wrong root type would raise
      // ClassCastException.
      ConstraintLayout linearLayout7 = (ConstraintLayout) rootView;

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, R.id.value);
      if (value == null) {
        break missingId;
      }

      // getRoot and linearLayout7 return the same object; header and value are children found
      // above.
      return new DashboardGridTileBinding((ConstraintLayout) rootView, header, linearLayout7,
          value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
